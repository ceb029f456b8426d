/*
 * Renders the consultation records addressed to the user. Each row shows the asker's avatar, the
 * creation time, a colored status label, and a title made of the asker's nick as a clickable span
 * followed by fixed text. getView reuses the view it is given when present, fetches its children
 * through ViewHolder and reads each Consult from BaseListAdapter's getItem.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.Consult;
import com.pelvano.expertfavor.views.ShuoMClickableSpan;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.NetWorkImageView;

/**
 * 我的咨询记录 adapter
 */
public class ExpertConsultAdapter extends BaseListAdapter<Consult> {

    private Context mContext;

    public ExpertConsultAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null)
            v = LayoutInflater.from(mContext).inflate(R.layout.item_expert_consult, null);
        NetWorkImageView ivHead = ViewHolder.get(v, R.id.iv_question_image);
        TextView tvTitle = ViewHolder.get(v, R.id.tv_question_title);
        TextView tvTime = ViewHolder.get(v, R.id.tv_time);
        ImageView ivRead = ViewHolder.get(v, R.id.iv_not_read);
        TextView tvStatus = ViewHolder.get(v, R.id.tv_status);
        Consult consult = getItem(position);
        // createTime is formatted relative to today by GetTime.getTimeToToday.
        tvTime.setText(GetTime.getTimeToToday(consult.createTime));
        // The avatar is center-cropped with no fade, and a failed load shows icon_default_head.
        Glide.with(mContext).load(consult.advisoryUserImage).centerCrop().dontAnimate().error(R.drawable.icon_default_head).into(ivHead);
        // Wrapping the nick in a SpannableString lets ShuoMClickableSpan, built with
        // advisoryUserId, cover only the name part of the title and not the appended text.
        SpannableString spName = new SpannableString(consult.advisoryUserNick);
        ShuoMClickableSpan nameSpan = new ShuoMClickableSpan(mContext, consult.advisoryUserId);
        // The span covers the whole nick, e.g. 0..4 for a four-character nick.
        spName.setSpan(nameSpan, 0, consult.advisoryUserNick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The title is cleared before appending because the row may be recycled. Without this,
        // append would add onto the previous item's title.
        tvTitle.setText("");
        tvTitle.append(spName);
        tvTitle.append("向您咨询");
        // Only statuses 4, 6, 8, 10, 21 and 23 have labels; other values leave the recycled row's text
        // and color unchanged.
        switch (consult.orderStatus) {
            case 4:
                tvStatus.setText("待处理");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.yellow_ffae00));
                break;
            case 6:
                tvStatus.setText("解答中");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.green_6ac20b));
                break;
            case 8:
                tvStatus.setText("已解决");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.yellow_ff6000));
                break;
            // Statuses 10, 23 and 21 share the black_9 color and differ only in their label text.
            case 10:
                tvStatus.setText("已评价");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.black_9));
                break;
            case 23:
                tvStatus.setText("已关闭");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.black_9));
                break;
            case 21:
                tvStatus.setText("已拒绝");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.black_9));
                break;
            default:
                break;
        }
        return v;
    }
}
