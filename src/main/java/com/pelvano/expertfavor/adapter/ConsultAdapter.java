/*
 * Renders one consultation thread as a list of messages and picks a user or professional layout
 * from each ConsultContent's advisoryContentType. Every row shares the Consult passed to the
 * constructor, which supplies both avatars and the professional's id. Tapping a professional's
 * avatar opens ExpertDetailActivity. A message's attached images appear in a grid, and tapping a
 * cell opens PhotoPreviewActivity at that index.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ExpertDetailActivity;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.model.Consult;
import com.pelvano.expertfavor.model.ConsultContent;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyGridView;
import com.pelvano.views.NetWorkImageView;

import java.util.Arrays;
import java.util.List;

public class ConsultAdapter extends BaseListAdapter<ConsultContent> {

	private Context mContext;
	/**
	 * Shared by all rows: holds both participants' avatar URLs and the professional's user id.
	 */
	private Consult consult;

	public ConsultAdapter(Context context,  Consult consult) {
		this.mContext = context;
		this.consult = consult;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		final ConsultContent consultContent = getItem(position);

		// Types 1 and 2 inflate a new row on every call instead of reusing convertView, so each
		// row always has the layout that matches its own type.
		if (consultContent.advisoryContentType == 1) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_user_consult, null);
		}
		if (consultContent.advisoryContentType == 2) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_professtion_consult, null);
		}

		LinearLayout top = ViewHolder.get(convertView, R.id.layout_top);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		TextView content = ViewHolder.get(convertView, R.id.tv_content);
		NetWorkImageView logo = ViewHolder.get(convertView, R.id.iv_user_head);
		MyGridView imageGrid = ViewHolder.get(convertView, R.id.gv_images);

		content.setText(consultContent.text);
		time.setText(GetTime.getTimeToToday(consultContent.createTime));

		// Only a message flagged as first in the thread reveals the top header block.
		if (consultContent.isFirstContent == 1) {
			top.setVisibility(View.VISIBLE);
		}
		// Type 1 rows belong to the asker and show a round avatar, falling back to the default
		// head on load failure. Other rows show the professional's avatar, which is also made
		// tappable.
		if (consultContent.advisoryContentType == 1) {
			Glide.with(mContext.getApplicationContext())
					.load(consult.advisoryUserImage)
					.transform(new GlideCircleTransform(mContext))
					.error(R.drawable.icon_default_head)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);
		} else {
			Glide.with(mContext.getApplicationContext())
					.load(consult.professionPeopleUserImage)
					.transform(new GlideCircleTransform(mContext))
					.error(R.drawable.icon_default_head)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);
			logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (consultContent.advisoryContentType != 1) {
						Intent intent = new Intent(mContext, ExpertDetailActivity.class);
						// The id comes from the shared Consult, not from this message.
						intent.putExtra("professionId", consult.professionPeopleUserId);
						mContext.startActivity(intent);
					}
				}
			});
		}

		if (consultContent.imageSize > 0) {
			ImageAdapter imageAdapter = new ImageAdapter(
					mContext.getApplicationContext());

			// images is a comma-separated string, so "a.jpg,b.jpg" gives two grid cells; the grid
			// is filled only when imageSize is positive.
			List<String> images = Arrays.asList(consultContent.images.split(","));
			imageAdapter.setListData(images);
			imageGrid.setAdapter(imageAdapter);
			imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
					// The preview gets the whole comma-separated string plus the tapped cell's
					// index.
					intent.putExtra("images", consultContent.images);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	};
}
