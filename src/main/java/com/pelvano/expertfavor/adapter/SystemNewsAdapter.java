/*
 * Lists system news as a title plus an image, loaded through the application-wide xUtils
 * BitmapUtils instance. The load callback sizes the image view to the bitmap's pixel dimensions
 * before setting the bitmap, so each row grows to fit its picture.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.SystemNews;
import com.pelvano.utils.ViewHolder;

public class SystemNewsAdapter extends BaseListAdapter<SystemNews> {
    private Context context;

    public SystemNewsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_news_child, null);
        }
        // Declared final so the anonymous load callback can reach the views.
        final TextView newsTitle = ViewHolder.get(convertView, R.id.news_title);
        final ImageView newsImage = ViewHolder.get(convertView, R.id.news_image);
        SystemNews news = getItem(position);
        newsTitle.setText(news.title);

        YiMiApplication.bitmapUtils.display(newsImage, news.image, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from) {

                // The layout params are changed in place and set again so the view lays itself out
                // anew; e.g. a 640 by 360 bitmap makes the view 640 by 360 pixels, without any
                // density scaling.
                ViewGroup.LayoutParams para = newsImage.getLayoutParams();
                para.height = bitmap.getHeight();
                para.width = bitmap.getWidth();
                newsImage.setLayoutParams(para);

                // The callback sets the bitmap itself once the view has been resized.
                newsImage.setImageBitmap(bitmap);

            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
            }
        });
        return convertView;
    }
}
