/*
 * Binds ProfessionType entries to cells that show each type's name and logo, inflating a cell only
 * when no recycled view is given.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.utils.ViewHolder;

public class ClassifyAdapter extends BaseListAdapter<ProfessionType> {


	private Context mContext;
	
	public ClassifyAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classify, null);
		}
		
		ImageView image = ViewHolder.get(convertView, R.id.iv_classify);
		TextView  name = ViewHolder.get(convertView, R.id.tv_classify_name);
		ProfessionType classifyItem = getItem(position);
		name.setText(classifyItem.professionTypeName);
		// The load uses the application context, so the request is not tied to the hosting
		// screen's lifecycle. DiskCacheStrategy.ALL keeps both the original and the cropped image
		// on disk, so scrolling back reuses them.
		Glide.with(mContext.getApplicationContext())
				.load(classifyItem.professionTypeLogo)
				.centerCrop()
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(image);
		return convertView;
	};

	/**
	 * Plain holder that pairs a resource id with a name; the adapter's getView binds
	 * ProfessionType items, not this class.
	 */
	public static class ClassifyItem{
		private int resId;
		private String name;

		public ClassifyItem(int resId, String name){
			this.resId = resId;
			this.name = name;
		}
	}
	
}
