/*
 * Builds the cells of the chat's extra-functions panel from Function items, each showing an icon
 * over a label; recycled cells are only rebound.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.Function;
import com.pelvano.utils.ViewHolder;

/**
 * 聊天“更多”面板：图片、拍照、视频、位置
 */
public class FunctionAdapter extends BaseListAdapter<Function> {

    private Context mContext;

    public FunctionAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_function, null);
        }
        ImageView icon = ViewHolder.get(convertView, R.id.iv_function);
        TextView name = ViewHolder.get(convertView, R.id.tv_function);
        Function function = getItem(position);
        // getIndex is used as the drawable resource id for the icon, so it must hold an R.drawable
        // value, not a position in the panel.
        icon.setImageResource(function.getIndex());
        name.setText(function.getName());
        return convertView;
    }
}
