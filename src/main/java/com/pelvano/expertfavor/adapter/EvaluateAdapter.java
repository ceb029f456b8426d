/*
 * Renders one evaluation per list row. getView inflates item_evaluate only when no recycled view
 * is passed in and looks up its child views through ViewHolder. It then fills the circular avatar,
 * nick, relative time and review text from the Evaluate that BaseListAdapter returns for that
 * position.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.Evaluate;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;

public class EvaluateAdapter extends BaseListAdapter<Evaluate>{

	private Context mContext;
	
	public EvaluateAdapter(Context context) {
		this.mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// The null parent means the root layout_ attributes in item_evaluate are not applied
			// when the row is inflated.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_evaluate, null);
		}
		TextView tvNick=ViewHolder.get(convertView, R.id.tv_evaluate_name);
		TextView tvTime=ViewHolder.get(convertView, R.id.tv_time);
		TextView tvText=ViewHolder.get(convertView, R.id.tv_evaluate_content);
		ImageView userlogo=ViewHolder.get(convertView, R.id.iv_evaluate_logo);
		Evaluate evaluate=getItem(position);
		Glide.with(mContext).load(evaluate.advisoryUserImage).transform(new GlideCircleTransform(mContext)).into(userlogo);
		tvNick.setText(evaluate.advisoryUserNick);
		// evaluateTime is shown as a time relative to today through GetTime.getTimeToToday.
		String time=GetTime.getTimeToToday(evaluate.evaluateTime);
		tvTime.setText(time);
		// With no written text, the row shows a fixed label chosen by evaluateType: 1, 2 or 3 each
		// map to their own label. Other types set no text here, so the view keeps whatever it
		// already held.
		if (TextUtils.isEmpty(evaluate.evaluateText)) {
			switch (evaluate.evaluateType) {
			case 1:
				tvText.setText("好评");
				break;
			case 2:
				tvText.setText("中评");
				break;
			case 3:
				tvText.setText("差评");
				break;
			default:
				break;
			}
		}else{
			tvText.setText(evaluate.evaluateText);
		}
		return convertView;
	}

}
