/*
 * Shows JobResume entries, each with its text, a heading and a grid of images. Tapping an image
 * opens PhotoPreviewActivity at that image's index. Every row shares the same heading, chosen once
 * by the type passed to the constructor.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyGridView;

import java.util.Arrays;
import java.util.List;

public class JobResumeAdapter extends BaseListAdapter<JobResume> {

	private Context mContext;
	/**
	 * 0 selects the first heading label, and any other value selects the second.
	 */
	private int type=0;
	
	public JobResumeAdapter(Context context,int type) {
		this.mContext = context;
		this.type=type;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null)
			v = LayoutInflater.from(mContext).inflate(R.layout.item_jobresume,
					null);
		TextView resume=ViewHolder.get(v, R.id.tv_resume);
		TextView tvtype=ViewHolder.get(v, R.id.tv_type);
		MyGridView mGridView=ViewHolder.get(v, R.id.gv_resume);
		// Declared final so the grid click listener can capture it, which ties the preview to the
		// item bound at this position.
		final JobResume jobResume=getItem(position);
		tvtype.setText(type==0?"简历证书":"工作案例");
		resume.setText(jobResume.text);
		// The grid adapter and click handler are set only when imageSize > 0; otherwise the grid is
		// emptied, so a recycled row does not keep the previous item's images.
		if(jobResume.imageSize>0){
			ImageAdapter mAdapter=new ImageAdapter(mContext);
			String[] images=jobResume.images.split(",");
			List<String> imgPaths=Arrays.asList(images);
			mAdapter.setListData(imgPaths);
			mGridView.setAdapter(mAdapter);
			// The listener sends the whole comma-separated images string and the tapped position,
			// so tapping the second cell sends image_index 1.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
						intent.putExtra("images", jobResume.images);
						intent.putExtra("image_index", position);
						mContext.startActivity(intent);
				}
			});
		}else{
			mGridView.setAdapter(null);
		}
		
		return v;
	}

}
