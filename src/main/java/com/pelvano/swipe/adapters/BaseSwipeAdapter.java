package com.pelvano.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvano.swipe.SwipeLayout;
import com.pelvano.swipe.interfaces.SwipeAdapterInterface;

/**
 * Adapter of swipe rows: a row is generated once, then filled for each position it shows; a
 * reused row is closed first.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        } else {
            ((SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position))).close();
        }
        fillValues(position, v);
        return v;
    }
}
