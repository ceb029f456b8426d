/*
 * Lists cities with an alphabetical header above the first city of each initial letter, and
 * implements SectionIndexer so that positions and letters map to each other. A section number is
 * the character code of the upper-cased first character of a city's forshort. getView shows the
 * header only when the row is the first position with that code. The list is replaced wholesale
 * through updateListView, which redraws.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.City;
import com.pelvano.utils.ViewHolder;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Headers group correctly only when cities sharing an initial sit next to each other, because
     * getPositionForSection returns the first match in list order.
     */
    private List<City> list = null;
    private Context context;

    public SortAdapter(Context context, List<City> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<City> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public City getItem(int position) {
        // Returns null when the position equals the list size; other positions go straight to
        // list.get.
        if (list != null && list.size() != position) {
            return list.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_listview, null);
        }
        final TextView tvLetter = ViewHolder.get(convertView, R.id.catalog);
        final LinearLayout catalogLinear = ViewHolder.get(convertView, R.id.catalog_linear);

        final TextView tvTitle = ViewHolder.get(convertView, R.id.title);
        final City city = getItem(position);

        // 根据position获取首字母的ascii码
        int section = getSectionForPosition(position);
        // Example: for forshort values "a", "a", "b", position 1 has section 'A', whose first
        // position is 0, so its header is hidden; position 2 is the first for 'B' and shows it.
        if (position == getPositionForSection(section)) {
            catalogLinear.setVisibility(View.VISIBLE);
            tvLetter.setText(city.forshort.toUpperCase());
        } else {
            catalogLinear.setVisibility(View.GONE);

        }
        tvTitle.setText(city.shortCityName);
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {// 根据position返回首字母的char值
        return list.get(position).forshort.toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {// 根据section在listview中找到对应的位置
        // Scans from the start on every call, so the cost grows with the list length; -1 means no
        // city starts with that letter.
        for (int i = 0; i < getCount(); i++) {
            char sortStr = list.get(i).forshort.toUpperCase().charAt(0);
            if (sortStr == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
