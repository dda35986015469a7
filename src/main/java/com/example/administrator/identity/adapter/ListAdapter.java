/*
 * Adapts application rows (ApproveBean) to the list screen. Each row shows the usage text, the
 * time and a state label that reads finished-see-details or unfinished-go-verify. Tapping the
 * label reports the row's position to the listener given to setClick. The list screen can then
 * turn that position into the row's group id through getGroupId.
 */
package com.example.administrator.identity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.identity.R;
import com.example.administrator.identity.bean.ApproveBean;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    private List<ApproveBean> listData;
    private Context context;
    /**
     * Null until setClick is called; taps made before then are ignored.
     */
    private stateOnClickListener mListener;

    public ListAdapter(List<ApproveBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }

    /** Told which row's state was tapped. */
    public interface stateOnClickListener {
        void getPosition(int position);
    }

    public void setClick(stateOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Like getItem, this throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getGroupId(int position) {
        return listData.get(position).getGroupId();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; the texts, colour and listener are all set again on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approve, parent, false);
        }
        ApproveBean bean = listData.get(position);
        ((TextView) convertView.findViewById(R.id.item_content)).setText(bean.getContent());
        ((TextView) convertView.findViewById(R.id.item_time)).setText(bean.getTime());
        TextView state = convertView.findViewById(R.id.item_state);
        state.setText(bean.getState() ? "已完成，查看详情" : "未完成，去认证");
        state.setTextColor(bean.getState() ? Color.GRAY : Color.BLUE);
        // A new listener is attached on every bind, so a recycled view reports the position it now
        // shows, not the one it was inflated for.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after the rows were drawn still
                // receives taps.
                if (mListener != null) {
                    mListener.getPosition(position);
                }
            }
        });
        return convertView;
    }
}
