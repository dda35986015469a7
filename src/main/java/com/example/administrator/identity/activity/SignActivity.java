/*
 * Lets the user draw a signature and upload it. The OK button first checks that the pad holds a
 * stroke. send() then renders the pad to a PNG and posts it Base64-encoded with the stored
 * application id. The clear button empties the pad. A reply whose resultCode is "1" opens
 * SuccessActivity and closes this screen. A network error, any other code or unparsable JSON shows
 * the failure toast and leaves the drawn signature in place.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.example.administrator.identity.view.SignView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

import okhttp3.Call;

import static com.example.administrator.identity.constant.Const.APP_URL_SAVE_SIGN;

public class SignActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in onCreate; send() reads its bitmap and onClick checks and clears it.
     */
    private SignView mSignView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        mSignView = findViewById(R.id.sign_view);
        findViewById(R.id.tablet_ok).setOnClickListener(this);
        findViewById(R.id.tablet_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tablet_ok:
                // An untouched or cleared pad has an empty path, so nothing is sent and only the
                // sign-first toast appears.
                if (mSignView.isEmpty()) {
                    Toast.makeText(this, "请先签名", Toast.LENGTH_SHORT).show();
                } else {
                    send();
                }
                break;
            case R.id.tablet_clear:
                mSignView.clear();
                break;
        }
    }

    private void send() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Quality 100 has no effect on PNG, which is lossless; the whole pad, white ground
        // included, is encoded.
        mSignView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        OkHttpUtils.post()
                .url(APP_URL_SAVE_SIGN)
                .addParams("id", getSharedPreferences("id", MODE_PRIVATE).getString("appId", ""))
                .addParams("sign", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("SignActivity", "签名提交失败" + e);
                        Toast.makeText(SignActivity.this, "签名提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // getString throws JSONException when resultCode is missing, which
                            // lands in the catch and falls through to the failure toast.
                            if (new JSONObject(response).getString("resultCode").equals("1")) {
                                startActivity(new Intent(SignActivity.this, SuccessActivity.class));
                                finish();
                                // Returning skips the failure toast below; every other path
                                // through onResponse reaches it.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(SignActivity.this, "签名提交失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
