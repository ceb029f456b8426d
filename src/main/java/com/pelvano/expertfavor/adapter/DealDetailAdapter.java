/*
 * Shows wallet transaction rows: description, signed amount, time relative to today, and a status
 * label looked up in PGlobalConfig.tranStatusMap by statusType.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.model.UserMoney;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;

public class DealDetailAdapter extends BaseListAdapter<UserMoney> {


	private Context mContext;
	
	public DealDetailAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_deal_detail, null);
		}

		TextView desc = ViewHolder.get(convertView, R.id.tv_desc);
		TextView money = ViewHolder.get(convertView, R.id.tv_money);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		TextView status = ViewHolder.get(convertView, R.id.tv_status);

		UserMoney userMoney = getItem(position);
		desc.setText(userMoney.useWay);
		time.setText(GetTime.getTimeToToday(userMoney.createTime));

		// An amount counts as income, with a plus sign and the primary colour, when useType is 1
		// or statusType is -50; otherwise it is spending, with a minus sign in yellow. For
		// example, useType 2 with status 0 gives "-", and useType 2 with status -50 gives "+".
		if (userMoney.useType != 1 && userMoney.statusType != -50) {
			money.setText("-"+userMoney.tranMoney);
			money.setTextColor(mContext.getResources().getColor(R.color.yellow_ff6000));
		}else {
			money.setText("+"+userMoney.tranMoney);
			money.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
		}
		// The label text is whatever the shared map holds for this row's statusType.
		status.setText(PGlobalConfig.tranStatusMap.get(userMoney.statusType));

		return convertView;
	};

	
}
