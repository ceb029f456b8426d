/*
 * Builds the rows of an expert list. Each row shows the expert's rounded avatar, nick, short city
 * name from CityDb, credit score as a rating bar and a number, specialties, price per unit and
 * introduction. Each row also has an ask button that opens AskExpertActivity carrying that row's
 * ProfessionInfo. Views are reused when given and their children are found through ViewHolder.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.AskExpertActivity;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.utils.GlideRoundTransform;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.NetWorkImageView;

/**
 * 专家列表
 */
public class ExpertListAdapter extends BaseListAdapter<ProfessionInfo> {

	private Context mContext;

	public ExpertListAdapter(Context context) {
		mContext=context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null)
			v = LayoutInflater.from(mContext).inflate(R.layout.item_expert_list, null);
		NetWorkImageView logo = ViewHolder.get(v, R.id.iv_expert_logo);// 专家头像
		TextView nick = ViewHolder.get(v, R.id.tv_expert_name);
		TextView city = ViewHolder.get(v, R.id.tv_city);
		RatingBar creditBar = ViewHolder.get(v, R.id.progressbar);
		TextView creditScore = ViewHolder.get(v, R.id.tv_expert_creditScore);
		TextView beGood = ViewHolder.get(v, R.id.tv_adept);
		TextView price = ViewHolder.get(v, R.id.tv_price);
		TextView priceUnit = ViewHolder.get(v, R.id.tv_money_tip);
		TextView summary = ViewHolder.get(v, R.id.tv_adept_introduction);
		TextView btnAsk = ViewHolder.get(v, R.id.btn_ask);

		final ProfessionInfo professionInfo = getItem(position);
		// The avatar gets corners of radius 4 from GlideRoundTransform, and a failed load shows
		// system_smg_ico.
		Glide.with(mContext).load(professionInfo.image).transform(new GlideRoundTransform(mContext, 4)).error(R.drawable.system_smg_ico).into(logo);
		nick.setText(professionInfo.nick);
		
		// A max of 100 puts creditScore on a 0 to 100 scale for the bar. The same integer is
		// printed with a ".0" suffix, so 85 appears as "85.0".
		creditBar.setMax(100);
		creditBar.setProgress(professionInfo.creditScore);
		creditScore.setText(professionInfo.creditScore+".0");
		
		// Specialties in beGood are separated by '#', and each '#' becomes a space, so "a#b" shows
		// as "a b".
		beGood.setText(professionInfo.beGood.replace("#", " "));
		price.setText(professionInfo.price + "元");
		priceUnit.setText("/" + professionInfo.unitName);
		summary.setText(professionInfo.introduction);
		// The numeric cityId is turned into a String by + "" before it is passed as the lookup key
		// to getShortCityName.
		city.setText(CityDb.getInstance(mContext).getShortCityName(professionInfo.cityId+""));
		// A new listener is set on every bind, so a recycled button always opens the item now
		// shown in this row. professionInfo is final so the anonymous class can capture it.
		btnAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AskExpertActivity.class);
				intent.putExtra("professionInfo", professionInfo);
				mContext.startActivity(intent);

			}
		});

		return v;
	}

}
