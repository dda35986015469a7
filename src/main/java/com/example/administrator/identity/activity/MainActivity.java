/*
 * Login screen: it fills the fields from credentials saved in the private "UserInfo" preferences,
 * checks for an app update on a worker thread, and posts the entered name and password to the
 * login endpoint. On resultCode "1" it saves or removes the stored credentials according to the
 * checkbox, keeps the returned user id in mId, opens either the password-change screen or the list
 * screen with that id, then closes itself. Other replies remove the stored credentials and may
 * show a message; the reset link opens the password-reset screen.
 */
package com.example.administrator.identity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.example.administrator.identity.update.UpdataManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import static com.example.administrator.identity.constant.Const.APP_URL_LOGIN;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText username;
    private EditText password;
    private Button login;
    private String port;
    private UpdataManager mUpdateManager;// 自动更新
    private  SharedPreferences  preferences;
    private SharedPreferences.Editor   editor;
    private CheckBox checkBox;
    private TextView  tvReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        username = findViewById(R.id.edit_number);
        password = findViewById(R.id.edit_password);
        login = findViewById(R.id.button_login);
        checkBox=findViewById(R.id.checkBox);
        tvReset=findViewById(R.id.button_reset);
        // Credentials are kept under the keys "userName" and "userPassword"; this one editor is
        // reused later by the login callback to write or remove them.
        preferences=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor=preferences.edit();
        // getString returns null when a key was never saved or was removed after a failed login.
        String name=preferences.getString("userName",null);
        String  userpassword=preferences.getString("userPassword",null);
        if(name!=null&&password!=null){
            username.setText(name);
            password.setText(userpassword);
            // The checkbox starts ticked when saved credentials are loaded, so logging in again
            // without unticking it keeps them stored.
            checkBox.setChecked(true);
        }
        else
            checkBox.setChecked(false);
        login.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        //软件更新
        mUpdateManager = new UpdataManager(MainActivity.this);
        // isUpdate runs on this worker thread, and its result is passed through the handler so the
        // notice dialog is shown on the main looper.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                if (mUpdateManager.isUpdate()) {
                    handler.sendEmptyMessage(0);

                }
            }
        }).start();

    }

    /**
     * Built during construction on the main thread, so the no-argument Handler is bound to the
     * main looper; any message, whatever its what value, shows the update notice dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mUpdateManager.showNoticeDialog();
        }
    };
    /**
     * User id from the server, set only after a successful login reply and sent as the "id" extra
     * by start and change.
     */
    private String mId;
    public void start() {
        Intent intent = new Intent(MainActivity.this, ListActivity.class);
        intent.putExtra("id", mId);
        startActivity(intent);
    }
    /**
     * The "from" extra set to "main" tells ChangeActivity it was reached from login; this path is
     * taken when the server message is "is_default".
     */
    public void change() {
        Intent intent = new Intent(MainActivity.this, ChangeActivity.class);
        intent.putExtra("id",mId);
        intent.putExtra("from", "main");
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                // Both values are trimmed, so surrounding spaces are neither sent nor saved; they
                // are final so the callback below can read them.
                final String name = username.getText().toString().trim();
                final String pass = password.getText().toString().trim();
                OkHttpUtils.post()
                        .url(APP_URL_LOGIN)
                        .addParams("username", name)
                        .addParams("password", pass)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("TAG", "登陆接口请求失败"+e);
                                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString throws JSONException when "resultCode" is missing,
                                    // which lands in the catch below and shows the generic failure
                                    // toast.
                                    if (jsonObject.getString("resultCode").equals("1")) {
                                        //如果用户选择记住密码，则保存用户密码。
                                        if(checkBox.isChecked()) {
                                            editor.putString("userName",name);
                                            editor.putString("userPassword",pass);
                                            editor.commit();
                                        }
                                        else{

                                            editor.remove("userName");
                                            editor.remove("userPassword");
                                            editor.commit();
                                        }
                                        // mId must be set before change() or start(), since both
                                        // copy it into the Intent.
                                        mId = jsonObject.getJSONObject("data").getString("id");
                                        // Example:
                                        // {"resultCode":"1","msg":"is_default","data":{"id":...}}
                                        // goes to ChangeActivity; any other msg with resultCode
                                        // "1" goes to ListActivity.
                                        if (jsonObject.getString("msg").equals("is_default")) {
                                            change();
                                        } else {
                                            start();
                                        }
                                        // Finishing after starting the next screen removes login
                                        // from the back stack, so Back does not return to it.
                                        finish();
                                    }
                                    else {
                                        // Any reply without resultCode "1" removes the saved
                                        // credentials, whatever the checkbox state.
                                        editor.remove("userName");
                                        editor.remove("userPassword");
                                        editor.commit();
                                        // Only "user_not_exist" and "password_error" produce a
                                        // toast; other failure messages show nothing.
                                        if(jsonObject.getString("msg").equals("user_not_exist")){
                                            Toast.makeText(MainActivity.this,
                                                    "用户不存在", Toast.LENGTH_LONG).show();
                                        }
                                        else if(jsonObject.getString("msg").equals("password_error")){
                                            Toast.makeText(MainActivity.this,
                                                    "密码错误", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            case R.id.button_reset:
                Intent intent=new Intent();
                intent.setClass(MainActivity.this,ResetActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
