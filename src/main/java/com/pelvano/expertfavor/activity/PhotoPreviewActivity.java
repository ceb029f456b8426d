/*
 * Full-screen gallery: it splits the images extra on commas, builds one Glide-loaded ImageView per
 * address, pages them with MyFramePagerAdapter, and keeps the title showing the 1-based position
 * over the total.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.adapter.MyFramePagerAdapter;
import com.pelvano.expertfavor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：images 为逗号分隔的图片地址，image_index 为初始显示的下标
 */
@ContentView(R.layout.activity_photo_preview)
public class PhotoPreviewActivity extends BasicActivity {

    @ViewInject(R.id.vp_photo)
    ViewPager photoViewPager;

    private String[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("PhotoPreviewActivity");
        // The images extra is required; each comma-separated part becomes one page, in order.
        images = getIntent().getStringExtra("images").split(",");
        int index = getIntent().getIntExtra("image_index", 0);

        List<View> views = new ArrayList<>();
        for (String image : images) {
            ImageView imageView = new ImageView(this);
            // Every page's view and load request is created here, before the pager shows any of
            // them; a failed load shows the default image.
            Glide.with(this).load(image).fitCenter().error(R.drawable.icon_default_load).into(imageView);
            views.add(imageView);
        }
        photoViewPager.setAdapter(new MyFramePagerAdapter(views));
        photoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so with three images the second page (position 1) shows
                // 2/3.
                setTitleText((position + 1) + "/" + images.length);
            }
        });
        photoViewPager.setCurrentItem(index);
        // Set by hand because selecting the page already shown, such as index 0 on a new pager,
        // raises no page-selected event.
        setTitleText((index + 1) + "/" + images.length);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
