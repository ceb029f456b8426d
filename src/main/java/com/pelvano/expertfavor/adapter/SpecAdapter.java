/*
 * Shows amount options as rows suffixed with "元" and enables only the selected row. setSelectIndex
 * stores the index and redraws. Binding the selected row reports its value to the listener, so the
 * callback fires again whenever that row is rebound.
 */
package com.pelvano.expertfavor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.utils.ViewHolder;

public class SpecAdapter extends BaseListAdapter<String> {
    private Context context;
    /**
     * -1 matches no position, so nothing is enabled or reported until setSelectIndex is called.
     */
    private int selectIndex = -1;
    private OnSpecSelectListener selectListener;

    public SpecAdapter(Context context, OnSpecSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spec, null);
        }
        TextView specName = ViewHolder.get(convertView, R.id.tv_spec_name);
        specName.setText(getItem(position) + "元");
        if (selectIndex == position) {
            specName.setEnabled(true);
            // The listener is optional; when it is null the report is skipped and only the enabled
            // state changes.
            if (selectListener != null) {
                selectListener.onSpecSelect(getItem(position));
            }
        } else {
            specName.setEnabled(false);
        }
        return convertView;
    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
        notifyDataSetChanged();
    }

    public interface OnSpecSelectListener {
        void onSpecSelect(String specName);
    }
}
