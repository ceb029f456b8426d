/*
 * Turns each string item into one grid cell. A cell layout is inflated only when no recycled view
 * is passed in. Glide then loads the item string into the cell's image view, center-cropped, with
 * no fade-in, and shows a default picture until loading ends.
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
import com.pelvano.utils.ViewHolder;

/**
 * 图片网格：每格显示一个图片地址的缩略图
 */
public class ImageAdapter extends BaseListAdapter<String> {

    /**
     * Used both to inflate cells and to scope each Glide load.
     */
    private Context mContext;

    public ImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
        }
        ImageView image = ViewHolder.get(convertView, R.id.iv_image);
        // The load runs on every call, recycled cells included, so a reused cell gets the image
        // for its new position instead of keeping the previous one.
        Glide.with(mContext).load(getItem(position)).centerCrop().dontAnimate()
                .placeholder(R.drawable.icon_default_load).into(image);
        return convertView;
    }
}
