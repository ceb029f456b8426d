package com.pelvano.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list; subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Null until setListData is called. Until then getCount reports 0, so getItem is not reached.
     */
    private List<T> listData;

    /**
     * Replaces the list and refreshes the view.
     */
    public void setListData(List<T> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is replaced.
        return position;
    }
}
