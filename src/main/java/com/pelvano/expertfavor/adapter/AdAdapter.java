/*
 * Binds AppAd items to full-width banner image rows and loads each ad's small image with Glide.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.model.AppAd;
import com.pelvano.utils.DisplayUtils;
import com.pelvano.utils.ViewHolder;

public class AdAdapter extends BaseListAdapter<AppAd> {

    private Context mContext;
    public AdAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ad_image, null);
        }
        ImageView imageview = ViewHolder.get(convertView, R.id.imageview);
        ViewGroup.LayoutParams para;
        para = imageview.getLayoutParams();
        para.width = DisplayUtils.getScreenWidth();
        // Height keeps a 960:300 ratio to screen width using integer math, so a 1080-pixel screen
        // gives 1080*300/960 = 337.
        para.height = DisplayUtils.getScreenWidth() * 300 / 960;
        imageview.setLayoutParams(para);

        AppAd appAd = getItem(position);

        // centerCrop fills the fixed-size banner and crops the overflow; dontAnimate skips the
        // fade when rows are reused.
        Glide.with(mContext).load(appAd.smallImage)
                .centerCrop().dontAnimate()
                .into(imageview);
        return convertView;
    }
}
