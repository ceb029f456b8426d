/*
 * Base screen that swaps the action bar for a custom title bar. Both the right-hand text and the
 * right-hand image send their clicks to onRightClick. It gives subclasses helpers for the title,
 * the right button, showing and hiding the bar, and a single progress dialog. The views are built
 * in onCreate, so subclasses call setTitleText only after super.onCreate. It also builds chat IDs
 * and clears Glide's memory cache when the screen is destroyed.
 */
package com.pelvano.expertfavor.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.views.CustomProgressDialog;
import com.pelvano.utils.ViewHolder;

/**
 * 只继承自BaseActivity,用于统一使用actionBar
 * 
 */
public class BasicActivity extends BaseActivity {

	private TextView titleTextView;

	private TextView btnRightText;

	private ImageView btnRightImage;

	private View view;

	private ActionBar actionBar;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		// Elevation is only set on API 21 and above, where it removes the bar's shadow.
		if (Build.VERSION.SDK_INT >= 21) {
			actionBar.setElevation(0);
		}
		actionBar.setDisplayHomeAsUpEnabled(false);
		// The custom title view replaces the default title and its Up arrow.
		actionBar.setDisplayShowCustomEnabled(true);
		view = LayoutInflater.from(this).inflate(R.layout.title_bar_common,
				null);
		titleTextView = ViewHolder.get(view, R.id.tv_title);
		btnRightImage = ViewHolder.get(view, R.id.right_imbt);
		btnRightText = ViewHolder.get(view, R.id.tv_right);
		btnRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
		btnRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
		actionBar.setCustomView(view);
	}

	protected void setTitleText(String title) {
		titleTextView.setText(title);
	}

	protected void setRightText(String btnText) {
		btnRightText.setText(btnText);
		btnRightText.setVisibility(View.VISIBLE);
	}

	protected void setBtnRightImage(String btnText, Drawable leftDrawable,
			Drawable rightDrawable, Drawable topDrawable, Drawable bottomDrawable) {
		btnRightText.setText(btnText);
		btnRightText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
				topDrawable, rightDrawable, bottomDrawable);
		btnRightText.setVisibility(View.VISIBLE);
	}

	protected void hideToolBar() {
		if (actionBar.isShowing()) {
			actionBar.hide();
		}
	}

	protected void showToolBar() {
		if (!actionBar.isShowing()) {
			actionBar.show();
		}
	}

	protected void setRightRes(int drawable) {
		btnRightImage.setImageResource(drawable);
		btnRightText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
	}

	public void showProgress(){
		try {
			// Any earlier dialog is cancelled before a new one is made, so at most one is shown;
			// exceptions while showing are ignored.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			progressDialog = new CustomProgressDialog(context, "");
			progressDialog.show();
		} catch (Exception e) {
		}
	}
	
	public void closeProgress(){
		try {
			// Cancelling leaves the field set, so a later showProgress cancels it once more before
			// replacing it.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 用户名称拼装
	 *
	 * @param userId
	 * @return
	 */
	public static String getJID(String userId) {
		// Appends the server host to the user id, e.g. "42" becomes "42@" followed by
		// PGlobalConfig.SERVER_HOST.
		return userId + "@" + PGlobalConfig.SERVER_HOST;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Glide's clearMemory must run on the main thread, so the check guards it.
		if(Util.isOnMainThread()){
			Glide.get(getApplicationContext()).clearMemory();
		}
	}
}
