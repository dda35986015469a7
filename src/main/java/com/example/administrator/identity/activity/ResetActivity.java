/*
 * Password-reset form: it takes an ID-card number and a phone number, posts both to the reset
 * endpoint when neither is empty, and closes itself on resultCode "1". Any other result, a
 * transport error or an unreadable reply shows a failure toast and leaves the form open for
 * another try; the clear button empties both fields.
 */
package com.example.administrator.identity.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import static com.example.administrator.identity.constant.Const.APP_URL_USER_RESET;

public class ResetActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText tvIdNum;
    private EditText tvPhoneNum;
    private Button btnSubmit;
    private Button btnClear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        tvIdNum = findViewById(R.id.tv_idNum);
        tvPhoneNum = findViewById(R.id.tv_phoneNum);
        btnSubmit = findViewById(R.id.tablet_ok);
        btnClear = findViewById(R.id.tablet_clear);
        btnSubmit.setOnClickListener(this);
        btnClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tablet_ok:
                // Both inputs are trimmed, so a field holding only spaces counts as empty and is
                // rejected below.
                String idNum = tvIdNum.getText().toString().trim();
                String phoneNum = tvPhoneNum.getText().toString().trim();
                if (!idNum.isEmpty() && !phoneNum.isEmpty()) {
                    // The form keys are sent exactly as spelled here, "idenCard" and "telphone".
                    OkHttpUtils.post()
                            .url(APP_URL_USER_RESET)
                            .addParams("idenCard", idNum)
                            .addParams("telphone", phoneNum)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.e("ResetActivity", "重置密码接口请求失败\n" + e);
                                    Toast.makeText(ResetActivity.this, "重置失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Any resultCode other than "1" takes the else branch, and
                                        // a missing one throws JSONException into the catch; both
                                        // end in a failure toast.
                                        if (jsonObject.getString("resultCode").equals("1")) {
                                            Toast.makeText(ResetActivity.this,
                                                    "重置成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                        else
                                         {
                                            // This is the only failure reason shown to the user:
                                            // it asks them to check that the phone number is the
                                            // one used when first registering.
                                            Toast.makeText(ResetActivity.this,
                                                    "重置失败,请确认填写的手机号是否是初次注册时使用的手机", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(ResetActivity.this, "重置失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                } else {
                    // No request is sent when either field is empty.
                    Toast.makeText(this, "请填写身份证号码和手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tablet_clear:
                // Clearing only empties the fields; a request already sent still completes and its
                // callback still runs.
                tvIdNum.setText("");
                tvPhoneNum.setText("");
                break;
        }
    }
}
