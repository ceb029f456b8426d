/*
 * Fills one page of the expression panel grid: each item is a drawable resource id, shown as an
 * image in a recycled cell.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.utils.ViewHolder;

/**
 * 表情面板一页的表情图（drawable 资源 id）
 */
public class ExpressionAdapter extends BaseListAdapter<Integer> {

    private Context mContext;

    public ExpressionAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression, null);
        }
        ImageView image = ViewHolder.get(convertView, R.id.iv_expression);
        // getItem returns an Integer that is unboxed here, so a null entry in the list throws.
        image.setImageResource(getItem(position));
        return convertView;
    }
}
