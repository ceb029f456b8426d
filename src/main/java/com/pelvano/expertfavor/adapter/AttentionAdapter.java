/*
 * Lists the experts the user follows: each row has a circular avatar, a nickname and specialties,
 * plus a cancel button that passes the row's ProfessionInfo back to the owning AttentionActivity.
 * The activity supplies the list through setData, and this adapter does not change it.
 */
package com.pelvano.expertfavor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.AttentionActivity;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.ViewHolder;

import java.util.List;

/**
 * 关注的专家；取消关注交给 AttentionActivity.cancleAttention
 */
public class AttentionAdapter extends BaseListAdapter<ProfessionInfo> {

    private AttentionActivity activity;

    public AttentionAdapter(AttentionActivity activity) {
        this.activity = activity;
    }

    public void setData(List<ProfessionInfo> data) {
        setListData(data);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null)
            v = LayoutInflater.from(activity).inflate(R.layout.item_attention, null);
        ImageView logo = ViewHolder.get(v, R.id.iv_expert_logo);
        TextView nick = ViewHolder.get(v, R.id.tv_expert_name);
        TextView beGood = ViewHolder.get(v, R.id.tv_adept);
        TextView btnCancel = ViewHolder.get(v, R.id.btn_cancel_attention);
        // Final so the click listener captures this row's item instead of reading the position
        // later.
        final ProfessionInfo professionInfo = getItem(position);
        Glide.with(activity).load(professionInfo.image).transform(new GlideCircleTransform(activity)).error(R.drawable.icon_default_head).into(logo);
        nick.setText(professionInfo.nick);
        // beGood 以 '#' 分隔
        beGood.setText(professionInfo.beGood.replace("#", " "));
        // A fresh listener is set on every bind, so a recycled row cancels the expert it now
        // shows, not the one it was first built for.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.cancleAttention(professionInfo);
            }
        });
        return v;
    }
}
