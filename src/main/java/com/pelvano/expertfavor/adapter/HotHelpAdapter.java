/*
 * Renders the answers to a question. Each row shows the answering expert's circular avatar and
 * nick, the like count, the content, a relative time, an optional image grid and an optional
 * accept button. Tapping the avatar opens ExpertDetailActivity, and tapping a grid image opens
 * PhotoPreviewActivity. Accept and like taps are passed to the OnAcceptAndZanListener set through
 * setOnAcceptAndZanListener, so the hosting screen decides what they do.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ExpertDetailActivity;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.model.Answer;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyGridView;

import java.util.Arrays;
import java.util.List;

public class HotHelpAdapter extends BaseListAdapter<Answer>{

	/**
	 * Stays null until setOnAcceptAndZanListener runs; accept and like taps do nothing while it is
	 * null.
	 */
	private OnAcceptAndZanListener onAcceptAndZanListener;
	private Context mContext;
	/**
	 * Fixed for the adapter's lifetime, and decides for every row whether the accept button is
	 * visible.
	 */
	private boolean showAccept;
	public HotHelpAdapter(Context context,boolean showAccept) {
		mContext=context;
		this.showAccept=showAccept;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null)
			v = LayoutInflater.from(mContext).inflate(R.layout.item_hot_help, null);
		TextView expertName = ViewHolder.get(v, R.id.tv_expert_name);
		ImageView expertLogo=ViewHolder.get(v, R.id.iv_head);
		TextView zan=ViewHolder.get(v, R.id.btn_zan);
		TextView content=ViewHolder.get(v, R.id.tv_answer_content);
		TextView answerTime=ViewHolder.get(v, R.id.tv_answer_time);
		MyGridView imageGrid=ViewHolder.get(v,R.id.gv_answer_images);
		TextView accept=ViewHolder.get(v, R.id.btn_accept);
		final Answer answer=getItem(position);
		// Glide is bound to the application context, and DiskCacheStrategy.ALL keeps both the
		// source and the transformed image on disk.
		Glide.with(mContext.getApplicationContext())
				 .load(answer.professionPeopleUserImage)
				 .transform(new GlideCircleTransform(mContext))
				 .dontAnimate()
				 .diskCacheStrategy(DiskCacheStrategy.ALL)
				 .error(R.drawable.icon_default_head)
				 .into(expertLogo);
		// New listeners are set on each bind and capture the final answer, so a recycled row acts
		// on the item it now shows.
		expertLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ExpertDetailActivity.class);
				intent.putExtra("professionId", answer.professionPeopleUserId);
				mContext.startActivity(intent);
				
			}
		});	
		// Concatenating with "" makes a String, so a null nick appears as "null".
		expertName.setText(answer.professionPeopleUserNick+"");
		// goodNumber is turned into text this way because setText with a bare int would be read as
		// a resource id.
		zan.setText(answer.goodNumber+"");
		content.setText(answer.answerContent);
		answerTime.setText(GetTime.getTimeToToday(answer.createTime));
		// The accept listener is only attached when the button is shown; a hidden button cannot be
		// tapped.
		if (showAccept) {
			accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onAcceptAndZanListener!=null) {
						onAcceptAndZanListener.OnAccept(v,answer);
					}
					
				}
			});
			accept.setVisibility(View.VISIBLE);
		}else{
			accept.setVisibility(View.GONE);
		}
	
		zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onAcceptAndZanListener!=null) {
					onAcceptAndZanListener.OnZan(v,answer);
				}
			}
		});
		
		// answerImages is split on commas into one path per grid cell. Rows with no images hide
		// the grid instead of clearing its adapter.
		if(answer.answerImageSize>0){
			String[] str=answer.answerImages.split(",");
			List<String> imgPaths=Arrays.asList(str);
			ImageAdapter adapter=new ImageAdapter(mContext.getApplicationContext());
			adapter.setListData(imgPaths);
			imageGrid.setAdapter(adapter);
			imageGrid.setVisibility(View.VISIBLE);
			
			// The full comma-separated string goes to the preview along with the tapped cell's
			// index, so tapping the third cell passes image_index 2.
			imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(mContext,PhotoPreviewActivity.class);
					intent.putExtra("images", answer.answerImages);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
			
		}else{
			imageGrid.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
	 * Callbacks for the accept and like taps; both receive the tapped view and the row's Answer.
	 */
	public interface OnAcceptAndZanListener{
		void OnAccept(View v,Answer answer);
		void OnZan(View v,Answer answer);
	}
	
	public void setOnAcceptAndZanListener(OnAcceptAndZanListener onAcceptAndZanListener ){
		this.onAcceptAndZanListener=onAcceptAndZanListener;
	}

}
