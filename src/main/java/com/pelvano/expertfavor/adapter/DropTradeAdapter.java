/*
 * Drop-down list of ProfessionType entries that shows each one's Glide-loaded logo and name. A
 * single check mark sits at the index passed to setSelectedIndex, under the same range rules as
 * DropMenuAdapter, but the entries come as ProfessionType objects instead of fixed DropMenu items.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.utils.ViewHolder;

public class DropTradeAdapter extends BaseListAdapter<ProfessionType> {

    private Context mContext;
    /**
     * Null, negative or out-of-range values leave every row unchecked.
     */
    private Integer selectedIndex = null;
    public DropTradeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drop_trade, null);
        }

        ImageView icon = ViewHolder.get(convertView, R.id.ic_logo);
        TextView name = ViewHolder.get(convertView, R.id.tv_name);
        ImageView iconCheck = ViewHolder.get(convertView, R.id.icon_check);
        ProfessionType dropMenu = getItem(position);
        Glide.with(mContext).load(dropMenu.professionTypeLogo)
                .centerCrop()
                .into(icon);
        name.setText(dropMenu.professionTypeName);
        // Visibility is set in both branches because convertView is reused and may still show the
        // check from an earlier row.
        if(selectedIndex != null && ( selectedIndex > -1 && selectedIndex < getCount()) && selectedIndex == position){
            iconCheck.setVisibility(View.VISIBLE);
        }else{
            iconCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectedIndex(Integer index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }
}
