/*
 * Lets a user set a new password for the account whose id arrives in the launching intent's "id"
 * extra. The input filter installed in onCreate limits the field to ASCII letters and digits.
 * change() checks the length and posts the id and password to the server; it also stores both in
 * fields. Only a reply of "1" leads to ret(), which reads those fields to save the password in the
 * "UserInfo" preferences and then leave the screen.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class ChangeActivity extends AppCompatActivity{
    private EditText newpaswd;
    private SharedPreferences preferences;
    private String id;
    /**
     * Holds the trimmed text from the latest change() call; ret() runs later from the server
     * callback and reads this value, so change() must set it before the request goes out.
     */
    private String newPasswd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);

        newpaswd = findViewById(R.id.newpassword);
        preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);

        // Each edit passes only the inserted characters as source, and the whole of it must match,
        // so returning "" drops the full insertion: pasting "ab1!" inserts nothing, not "ab1". A
        // deletion has an empty source, which matches "*" and is allowed.
        InputFilter inf = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[0-9A-Za-z]*");
                Matcher matcher = pattern.matcher(source);
                if (!matcher.matches()){
                    Toast.makeText(ChangeActivity.this,"密码仅允许输入数字或字母",Toast.LENGTH_SHORT).show();
                    source = "";
                }
                return source;
            }
        };
        // setFilters replaces every filter already on the field with this single one.
        newpaswd.setFilters(new InputFilter[]{inf});

    }
    public void change(View view){
        // The checks run in order: empty first, then the six-character minimum, so "abc12" (5
        // chars) is refused and "abc123" is sent.
        newPasswd = newpaswd.getText().toString().trim();
        id = getIntent().getStringExtra("id");
        if (newPasswd.isEmpty()){
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        }else if (newPasswd.length()<6){
            Toast.makeText(this,"新密码长度不能小于6位",Toast.LENGTH_SHORT).show();
        }else {
            // The post is asynchronous: change() returns at once, and the toast and ret() come
            // later from the callback.
            OkHttpUtils.post()
                    .url("http://www.identity-app.example/user/update")
                    .addParams("id",id)
                    .addParams("password",newPasswd)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("ssssss", String.valueOf(e));
                            Toast.makeText(ChangeActivity.this,"密码修改失败",Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            // Only a body exactly equal to "1" counts as success; any other body,
                            // including an empty one, shows the failure toast.
                            if ("1".equals(response)){
                                Toast.makeText(ChangeActivity.this,"密码修改成功",Toast.LENGTH_LONG).show();
                                ret();
                            }else {
                                Toast.makeText(ChangeActivity.this,"密码修改失败",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }
    /**
     * Saves the confirmed password and then leaves the screen; it is called only after the server
     * has accepted the change.
     */
    public void ret(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userPassword",newPasswd);
        // commit() writes synchronously, so the new password is stored before another activity
        // starts.
        editor.commit();
        String from = getIntent().getStringExtra("from");
        // Only "main" opens a new ListActivity with the same id. ListActivity sends "list", so in
        // that case finish() alone returns to the existing list, whose onResume reloads it.
        if ("main".equals(from)){
            Intent intent = new Intent(ChangeActivity.this,ListActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }
        finish();

    }
}
