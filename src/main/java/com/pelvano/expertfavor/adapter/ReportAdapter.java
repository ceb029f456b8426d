/*
 * Shows report types as a single-choice list in which one row's selector image is marked selected.
 * The chosen index lives in the adapter: setSelectIndex stores it and redraws, and getView
 * compares each position against it.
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
import com.pelvano.expertfavor.model.Report;
import com.pelvano.utils.ViewHolder;

public class ReportAdapter extends BaseListAdapter<Report> {
    private Context context;
    /**
     * Starts at 0, so the first row is selected before any call to setSelectIndex; only one
     * position can match at a time.
     */
    private int selectIndex = 0;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ImageView select;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        }
        TextView typeName = ViewHolder.get(convertView, R.id.type_name);
        select = ViewHolder.get(convertView, R.id.report_select);
        Report report=getItem(position);
        typeName.setText(report.typeName);
        // Both branches set the state explicitly because a recycled row may still carry the
        // selected state from another position.
        if (selectIndex == position) {
            select.setSelected(true);
        } else {
            select.setSelected(false);
        }
        return convertView;
    }
}
