/*
 * Feeds a share grid from two parallel arrays: cell i shows the drawable id icons[i] above the
 * text names[i], and a recycled cell is rebound through ViewHolder lookups instead of being
 * inflated again.
 */
package com.pelvano.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.utils.ViewHolder;
import com.yimilibrary.R;

/**
 * Cells of the share grid: icon over name.
 */
public class ShareAdapter extends BaseAdapter {

    private Activity context;
    private int[] icons;
    private String[] names;

    public ShareAdapter(Activity context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from icons alone, so names must be at least as long or getView throws an
        // index error for the extra cells.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the grid's layout params apply;
            // a recycled cell skips this and is only rebound below.
            convertView = context.getLayoutInflater().inflate(R.layout.item_share, parent, false);
        }
        ImageView icon = ViewHolder.get(convertView, R.id.iv_share_icon);
        TextView name = ViewHolder.get(convertView, R.id.tv_share_name);
        icon.setImageResource(icons[position]);
        name.setText(names[position]);
        return convertView;
    }
}
