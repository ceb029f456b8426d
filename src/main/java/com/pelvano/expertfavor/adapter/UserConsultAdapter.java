/*
 * Renders the current user's consultations as list rows. Each row shows the expert's avatar
 * through Glide, with a default head on error, and a title built from the expert's nick. It also
 * shows the creation time formatted against today, plus a status word and colour picked from the
 * order status code. Codes the switch does not list leave the status empty in the default grey.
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
import com.pelvano.expertfavor.model.Consult;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;

/**
 * 我向专家的咨询记录（ExpertConsultAdapter 的提问方一侧）
 */
public class UserConsultAdapter extends BaseListAdapter<Consult> {

    /**
     * Used to inflate rows, scope Glide loads and resolve colour resources.
     */
    private Context mContext;

    public UserConsultAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A row is inflated only when no recycled view is supplied. Every field below is set again
        // on each call, so reused rows do not keep values from an earlier position.
        if (v == null)
            v = LayoutInflater.from(mContext).inflate(R.layout.item_user_consult_list, null);
        ImageView ivHead = ViewHolder.get(v, R.id.iv_expert_head);
        TextView tvTitle = ViewHolder.get(v, R.id.tv_consult_title);
        TextView tvTime = ViewHolder.get(v, R.id.tv_time);
        TextView tvStatus = ViewHolder.get(v, R.id.tv_status);
        Consult consult = getItem(position);
        Glide.with(mContext).load(consult.professionPeopleUserImage).centerCrop().dontAnimate().error(R.drawable.icon_default_head).into(ivHead);
        // The nick sits between two fixed phrases; a nick of "abc" gives "您向abc咨询".
        tvTitle.setText("您向" + consult.professionPeopleUserNick + "咨询");
        tvTime.setText(GetTime.getTimeToToday(consult.createTime));
        // 2 待支付（点击可继续支付），其余与 ExpertConsultAdapter 一致；未知状态留空
        String status = "";
        // Starting values. Codes 10, 21 and 23 keep this grey, as do unknown codes, whose text
        // also stays empty.
        int color = R.color.black_9;
        switch (consult.orderStatus) {
            case 2:
                status = "待支付";
                color = R.color.yellow_ff6000;
                break;
            case 4:
                status = "待处理";
                color = R.color.yellow_ffae00;
                break;
            case 6:
                status = "解答中";
                color = R.color.green_6ac20b;
                break;
            case 8:
                status = "已解决";
                color = R.color.yellow_ff6000;
                break;
            case 10:
                status = "已评价";
                break;
            case 21:
                status = "已拒绝";
                break;
            case 23:
                status = "已关闭";
                break;
        }
        tvStatus.setText(status);
        // color holds a resource id and is turned into an actual colour here; for example, code 6
        // ends as "解答中" in the green 6ac20b colour.
        tvStatus.setTextColor(mContext.getResources().getColor(color));
        return v;
    }
}
