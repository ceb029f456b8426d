/*
 * Shows each ProfessionType in the list as one text row with its type name, reusing recycled rows.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.utils.ViewHolder;

/**
 * 分类选择弹窗中的行业名称列表
 */
public class CategoryAdapter extends BaseListAdapter<ProfessionType> {

    private Context mContext;

    public CategoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout's own root params are dropped and the
            // list's default params apply.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, null);
        }
        TextView name = ViewHolder.get(convertView, R.id.tv_name);
        // Reads from the list last passed to setListData.
        name.setText(getItem(position).professionTypeName);
        return convertView;
    }
}
