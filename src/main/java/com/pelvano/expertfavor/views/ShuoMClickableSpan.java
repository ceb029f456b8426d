/*
 * Clickable text span that paints its text in the green_6ac20b colour and shows a "click" toast on
 * tap; it keeps the given context and user id.
 */
package com.pelvano.expertfavor.views;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelvano.expertfavor.R;
import com.pelvano.utils.SCToastUtil;

public class ShuoMClickableSpan extends ClickableSpan {
	private long userId;
	private Context context;
	public ShuoMClickableSpan(Context context,long userId){
		this.context = context;
		this.userId = userId;
	}
	@Override
	public void onClick(View arg0) {
		
		SCToastUtil.showToast(context, "click");
		
	}
	
	/**
	 * Sets only the colour and skips the super call, so ClickableSpan's default underline is not
	 * applied.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.green_6ac20b));
	}

}
