/*
 * Shows bank choices as rows of logo and name, reusing the bank item layout with its account line
 * hidden.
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
import com.pelvano.expertfavor.model.SystemBank;
import com.pelvano.utils.ViewHolder;

public class SystemBankAdapter extends BaseListAdapter<SystemBank> {
    private Context context;

    public SystemBankAdapter(Context context) {
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, null);
        }
        ImageView logo = ViewHolder.get(convertView, R.id.bank_logo);
        TextView name = ViewHolder.get(convertView, R.id.bank_name);
        TextView acount = ViewHolder.get(convertView, R.id.bank_acount);
        SystemBank item = getItem(position);
        // SystemBank rows are shown without the account line that the shared item_bank layout also
        // contains.
        acount.setVisibility(View.GONE);
        // Logos load through Glide center-cropped and without animation, so recycled rows switch
        // images at once.
        Glide.with(context).load(item.bankLogo).centerCrop().dontAnimate().into(logo);
        name.setText(item.bankName);
        return convertView;
    }
}
