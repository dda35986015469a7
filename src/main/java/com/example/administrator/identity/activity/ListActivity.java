/*
 * The main screen: lists a user's applications, fetched by the "id" extra sent as userId.
 * request() parses a JSON array into ApproveBeans and fills an ids array with the same indexes,
 * and the click handlers use those indexes to look up ids. Tapping an item's state control opens
 * InfoActivity for finished items or InfoDetailActivity otherwise. Tapping a row opens
 * CharacterDetailActivity for its group. A popup menu leads to ChangeActivity, and Back must be
 * pressed twice within one second to leave.
 */
package com.example.administrator.identity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.identity.R;
import com.example.administrator.identity.adapter.ListAdapter;
import com.example.administrator.identity.bean.ApproveBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView mListview;
    private List<ApproveBean> listData;
    private ListAdapter mAdapter;
    private ApproveBean mBean;
    private String infoId;
    /**
     * ids[i] is the server id of listData.get(i); the two are rebuilt together in each response,
     * so a position indexes both.
     */
    private String[] ids;
    private String[] groupIds;
    private String id;
    /**
     * 0 means the next Back only warns; 1 means Back was pressed less than a second ago and the
     * next press exits.
     */
    private int backTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initView();

        

        id = getIntent().getStringExtra("id");

        // onResume also calls request() right after onCreate, so two requests start. Each response
        // clears the list before refilling it, so only the last reply's rows remain.
        request();
        mMenuTv = findViewById(R.id.menu);
        mMenuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        backTime = 0;

    }
    /**
     * Created during construction on the main thread, so the runnable runs on the UI thread, where
     * backTime is also read.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            backTime = 0;
            Log.w("timer","backTime = 0 ");
        }
    };
    @Override
    public void onBackPressed() {
        Log.w("timer","backTime : "+backTime);
        // Example: a press at 0 s sets backTime to 1 and schedules a reset at 1 s. A second press
        // at 0.5 s exits, but one at 1.5 s only warns again.
        if(backTime>0){
            super.onBackPressed();
        }else{
            backTime = 1;
            handler.postDelayed(runnable,1000);
            Toast.makeText(this,"再按一次退出应用",Toast.LENGTH_SHORT).show();
        }
    }
    private void request(){

        OkHttpUtils.post()
                .url("http://www.identity-app.example/app/applicationList")
                .addParams("userId",id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "List接口请求失败"+e);
                        Toast.makeText(ListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "List接口请求成功"+response);
                        // Clearing at the start of each reply keeps rows from being duplicated
                        // when more than one request answers.
                        if (listData != null){
                            listData.clear();
                        }

                        try {
                            // The reply is a top-level array; ids is sized to its length so each
                            // index matches the bean added in the same loop pass.
                            JSONArray array = new JSONArray(response);
                            ids = new String[array.length()];

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ids[i] = obj.getString("id");
                                mBean = new ApproveBean();
                                mBean.setContent(obj.getJSONObject("usage").getString("content"));
                                // createTime is epoch milliseconds as a string, turned into
                                // "yyyy/MM/dd" by formatDate.
                                mBean.setTime(formatDate(obj.getString("createTime")));
                                mBean.setGroupId(obj.getString("groupId"));
                                mBean.setState(obj.getBoolean("isFinished"));

                                listData.add(mBean);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void initView() {
        mListview = findViewById(R.id.listview);
        listData = new ArrayList<>();
        mAdapter = new ListAdapter(listData,this);
        mListview.setAdapter(mAdapter);

        // The adapter reports the tapped position; a true state goes to InfoActivity and false to
        // InfoDetailActivity, each given the matching ids entry.
        mAdapter.setClick(new ListAdapter.stateOnClickListener() {
            @Override
            public void getPosition(int position) {
                if (listData.get(position).getState()) {
                    Intent intent = new Intent(ListActivity.this, InfoActivity.class);
                    intent.putExtra("id", ids[position]);
                    Log.e("infoid", ids[position]);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ListActivity.this, InfoDetailActivity.class);
                    intent.putExtra("id", ids[position]);
                    Log.e("infoid", ids[position]);
                    startActivity(intent);
                }
                Log.e("TAG", "回调以后点击的位置为" + position);
            }
        });

        // A tap on the row itself, as opposed to the state control, opens the group's member list
        // using the group id the adapter holds for that position.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ListActivity.this, CharacterDetailActivity.class);
                intent.putExtra("groupId",mAdapter.getGroupId(position));
                startActivity(intent);
            }
        });
    }
    /**
     * Parses the string as epoch milliseconds and formats it in the device's default time zone;
     * Locale.CHINA affects only the symbols used. A non-numeric input throws NumberFormatException
     * from parseLong, which runs outside the try.
     */
    public String formatDate(String time){

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        Long times = Long.parseLong(time);
        String date = "";
        try{
            date = sdr.format(new Date(times));
        }catch (Exception e){
            e.printStackTrace();
        }

        return date;
    }
    private TextView mMenuTv;
    private PopupWindow mPopWindow;

    private void showPopupWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(ListActivity.this).inflate(R.layout.poplayout, null);
        // The fixed 100×50 size is overwritten below by WRAP_CONTENT, so the popup ends up sized
        // to its content.
        mPopWindow = new PopupWindow(contentView);
        mPopWindow.setWidth(100);
        mPopWindow.setHeight(50);

        mPopWindow.setOutsideTouchable(true);//触摸popupwindow外部，popupwindow消失。
        // Focusable lets the popup take input so it can close on Back, and together with the
        // transparent background an outside touch also dismisses it.
        mPopWindow.setFocusable(true);

        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvChange = contentView.findViewById(R.id.pop_computer);
        tvChange.setOnClickListener(this);

        // A new popup is built on each menu tap and anchored below the menu text.
        mPopWindow.showAsDropDown(mMenuTv);
    }

    /**
     * Only the popup's pop_computer text registers this listener, so any call means "change
     * password". Passing "list" tells ChangeActivity to finish back here instead of opening
     * another list.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ChangeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("from", "list");
        // onActivityResult only forwards to super; the list is refreshed by onResume when this
        // screen returns.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listData is created in initView during onCreate, so it is set on every resume. Emptying
        // the list and notifying shows a blank list while the new request is in flight.
        if (listData != null){
            listData.clear();
            mAdapter.notifyDataSetChanged();

            request();
        }
    }
}
