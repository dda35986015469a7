/*
 * Sends a picture for verification as soon as the screen opens: it reads the picture string, user
 * id and picture-control value from the starting Intent and posts them with the fixed client type,
 * client id and terminal values. A success reply whose message contains the "00XX" marker opens
 * SignActivity; any other reply, or one that can't be parsed, opens FailActivity, and in each of
 * those cases this screen finishes.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.example.administrator.identity.R;
import com.example.administrator.identity.constant.Const;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import static com.example.administrator.identity.constant.Const.CLIENT_ID;
import static com.example.administrator.identity.constant.Const.CLIENT_TYPE;
import static com.example.administrator.identity.constant.Const.TERMINAL;

public class ResultActivity extends AppCompatActivity{
    private String id;
    private String pic;
    private String control;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // All three values come from the caller's Intent under the keys "PicBase64", "id" and
        // "picControl"; the request is built from them once, in onCreate.
        pic=getIntent().getStringExtra("PicBase64");
        id=getIntent().getStringExtra("id");
        control=getIntent().getStringExtra("picControl");
        OkHttpUtils.post()
                .url(Const.APP_URL_ACTIVED)
                .addParams("id", id)
                .addParams("clienttype", CLIENT_TYPE)
                .addParams("PicBase64", pic)
                .addParams("clientid", CLIENT_ID)
                .addParams("picControl",control)
                .addParams("terminal", TERMINAL)
                .build()
                .readTimeOut(40000)
                .writeTimeOut(40000)
                .connTimeOut(40000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("QQQ", String.valueOf(e));
                        Intent intent=new Intent(ResultActivity.this,FailActivity.class);
                        startActivity(intent);
                    }


                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both resultCode "1" and the marker are needed: resultCode "1" with a
                            // msg lacking the marker still goes to FailActivity.
                            if (jsonObject.getString("resultCode").equals("1")) {
                                String  s=jsonObject.getString("msg");
                                    Log.e("",s);
                                // contains matches the marker anywhere in msg, not only as the
                                // whole message.
                                if (s.contains("00XX")){
                                   Intent intent1=new Intent(ResultActivity.this,SignActivity.class);
                                    startActivity(intent1);
                                    finish();
                                }
                                else {
                                    Intent intent=new Intent(ResultActivity.this,FailActivity.class);
                                    startActivity(intent);
                                    finish();
                                }


                            } else {
                                startActivity(new Intent(ResultActivity.this, FailActivity.class));
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            startActivity(new Intent(ResultActivity.this, FailActivity.class));
                            finish();
                        }
                    }



                });
    }
}
