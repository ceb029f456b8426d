/*
 * Backs a drop-down menu of DropMenu entries, each an icon resource and a label, and marks at most
 * one entry with a check icon. The caller chooses that entry through setSelectedIndex, which
 * redraws the list so the check moves at once.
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
import com.pelvano.utils.ViewHolder;

public class DropMenuAdapter extends BaseListAdapter<DropMenuAdapter.DropMenu> {
    private Context context;
    /**
     * Null means no entry is checked.
     */
    private Integer selectedIndex = null;

    public DropMenuAdapter(Context context){
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drop_menu, null);
        }

        ImageView icon = ViewHolder.get(convertView, R.id.ic_logo);
        TextView name = ViewHolder.get(convertView, R.id.tv_name);
        ImageView iconCheck = ViewHolder.get(convertView, R.id.icon_check);
        DropMenu dropMenu = getItem(position);
        icon.setImageResource(dropMenu.getRes());
        name.setText(dropMenu.getName());
        // The check shows only when the index is non-null, lies within 0..getCount()-1 and equals
        // this position, so -1 or getCount() checks nothing. The else branch is needed because a
        // recycled row may still show a check.
        if(selectedIndex != null && ( selectedIndex > -1 && selectedIndex < getCount()) && selectedIndex == position){
            iconCheck.setVisibility(View.VISIBLE);
        }else{
            iconCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Passing null clears the selection; any index is accepted here and range-checked only while
     * drawing.
     */
    public void setSelectedIndex(Integer index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }


    /**
     * One menu entry: a drawable resource, a label, and a value the caller can read back. getView
     * uses only the resource and the label.
     */
    public static class DropMenu{
        private int res;
        private String name;
        private Integer value;
        public DropMenu(int res, String name, Integer value){
            this.res = res;
            this.name = name;
            this.value = value;
        }

        public int getRes() {
            return res;
        }

        public void setRes(int res) {
            this.res = res;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }
    }
}
