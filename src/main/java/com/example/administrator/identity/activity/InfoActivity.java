/*
 * Loads one application's details using the "id" extra and shows them. ListActivity opens this
 * screen for items whose state is true. The single server reply supplies the name, ID number,
 * phone, usage content and comment. Before any view is filled, the reply's application id and the
 * requested id are saved in the "id" preferences.
 */
package com.example.administrator.identity.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends AppCompatActivity {

    private String appId;
    private String infoId;
    private TextView textView;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // This is the value ListActivity took from its ids array at the tapped position.
        appId = getIntent().getStringExtra("id");

        OkHttpUtils.post()
                .url("http://www.identity-app.example/application/appDetail")
                .addParams("id",appId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(InfoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject info = obj.getJSONObject("applicationInfo");
                            infoId = info.getString("id");
                            // Stores the server's application id under "id" and the requested id
                            // under "appId". commit() writes synchronously, and this happens
                            // before the "usage" lookup, so these values are saved even if later
                            // parsing fails.
                            SharedPreferences sp = getSharedPreferences("id", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id",infoId);
                            editor.putString("appId",appId);
                            editor.commit();
                            // Any missing key from here on throws JSONException. Views filled
                            // before the throw keep their text, and the rest keep their layout
                            // defaults.
                            JSONObject usage = obj.getJSONObject("usage");

                            textView = findViewById(R.id.personname);
                            textView.setText(info.getString("name"));
                            textView = findViewById(R.id.personnumber);
                            textView.setText(info.getString("idNum"));
                            textView = findViewById(R.id.personphone);
                            textView.setText(info.getString("phone"));
                            textView = findViewById(R.id.personconnent);
                            textView.setText(usage.getString("content"));
                            // The comment goes into an EditText, so it can be edited on screen,
                            // but nothing in this class reads it back.
                            editText = findViewById(R.id.personconment);
                            editText.setText(obj.getString("comment"));
                            Log.e("comment", response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
