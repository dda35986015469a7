/*
 * Adapts a group's members to a ListView. Each row shows a CharacDetailBean's content as the
 * member's name, and its state as a finished or unfinished label, grey when finished and red
 * otherwise. The adapter keeps the caller's list rather than a copy, and uses the row position as
 * the item id.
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
import com.example.administrator.identity.bean.CharacDetailBean;

import java.util.List;

public class CharacDetailAdapter extends BaseAdapter {

    private List<CharacDetailBean> listData;
    private Context context;

    public CharacDetailAdapter(List<CharacDetailBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every text and colour is set again below, so nothing
        // from the row it showed before stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_charac_detail, parent, false);
        }
        CharacDetailBean bean = listData.get(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(bean.getContent());
        TextView state = convertView.findViewById(R.id.item_state);
        // 已完成 is shown for a finished member and 未完成 for an unfinished one; the colour below
        // follows the same flag.
        state.setText(bean.getState() ? "已完成" : "未完成");
        state.setTextColor(bean.getState() ? Color.GRAY : Color.RED);
        return convertView;
    }
}
