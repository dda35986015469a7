/*
 * Shows the members of one group along with each member's finished state. The group id comes from
 * the intent's "groupId" extra, which ListActivity takes from its adapter for the tapped row.
 * onCreate builds the list and adapter before it calls request(), so the response callback has a
 * list to fill. The server replies with an object whose "data" array holds entries with "name" and
 * "isFinished", and each entry becomes one CharacDetailBean.
 */
package com.example.administrator.identity.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.example.administrator.identity.adapter.CharacDetailAdapter;
import com.example.administrator.identity.bean.CharacDetailBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterDetailActivity extends AppCompatActivity {

    private ListView mListview;
    private List<CharacDetailBean> listData;
    private CharacDetailAdapter mAdapter;
    private CharacDetailBean mBean;
    private String infoId;
    private String[] ids;
    private String[] groupIds;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_detail);
        // The list and adapter must exist before request(), because the callback appends to
        // listData and notifies mAdapter.
        initView();
        groupId = getIntent().getStringExtra("groupId");
        request();

    }
    private void request(){
        OkHttpUtils.post()
                .url("http://www.identity-app.example/application/getGroup")
                .addParams("groupId",groupId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "List接口请求失败"+e);
                        Toast.makeText(CharacterDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "所有人物信息接口请求成功"+response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "data" key or a body that is not valid JSON throws
                            // JSONException; the catch below handles it and nothing is added.
                            JSONArray array = obj.getJSONArray("data");

                            // Entries are appended without clearing first. request() is called
                            // only once, from onCreate, so the list is not filled twice.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                mBean = new CharacDetailBean();
                                mBean.setContent(object.getString("name"));
                                // getBoolean accepts a JSON boolean or the strings "true"/"false";
                                // any other value throws, which stops the loop at this entry.
                                mBean.setState(object.getBoolean("isFinished"));
                                listData.add(mBean);
                            }
                            // The adapter is told about the change only once, after the whole
                            // loop. If an entry throws partway through, this call is skipped.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void initView() {
        mListview = findViewById(R.id.Detaillistview);
        listData = new ArrayList<>();
        // The adapter is given this same list instance, so the beans added in the callback reach
        // it through notifyDataSetChanged.
        mAdapter = new CharacDetailAdapter(listData,this);
        mListview.setAdapter(mAdapter);




    }
}
