/*
 * Shows the user's feedback entries, each with a title, content, a date and an optional image
 * grid. Views are reused when given, and each FeedBack comes from BaseListAdapter's getItem.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.FeedBack;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyGridView;

import java.util.Arrays;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackListAdapter extends BaseListAdapter<FeedBack>{
	
	private Context context;
	public FeedbackListAdapter(Context context) {
		this.context=context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if(v==null){
			v=LayoutInflater.from(context).inflate(R.layout.item_feedback, null);
		}
		TextView title=ViewHolder.get(v, R.id.feedback_title);
		TextView content=ViewHolder.get(v, R.id.feedback_content);
		TextView date=ViewHolder.get(v, R.id.feedback_date);
		TextView noReadTag=ViewHolder.get(v, R.id.no_read_tag);
		MyGridView imageGV=ViewHolder.get(v, R.id.gv_images);
		FeedBack feedback=getItem(position);
		// When imageSize is above 0, images is split on commas into paths for a new ImageAdapter,
		// so "a.jpg,b.jpg" gives two cells. Otherwise the grid's adapter is cleared so a recycled
		// row drops the earlier images.
		if(feedback.imageSize>0){
			ImageAdapter mImgAdapter=new ImageAdapter(context);
			List<String> imgPaths=Arrays.asList(feedback.images.split(","));
			mImgAdapter.setListData(imgPaths);
			imageGV.setAdapter(mImgAdapter);
		}else{
			imageGV.setAdapter(null);
		}
		title.setText(feedback.title);
		content.setText(feedback.content);
		// Only the first 10 characters of createTime are shown, so createTime must be at least
		// that long or substring throws.
		date.setText(feedback.createTime.substring(0, 10));
		return v;
	}

}
