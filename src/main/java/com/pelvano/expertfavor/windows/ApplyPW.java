/*
 * Full-screen popup for sending a friend or group request over the XMPP connection, shown as soon
 * as it is built. The confirm button needs a non-empty message. It then dismisses the popup and,
 * by recordType, calls rosterApply for "friend" or groupApply for "group", each with the apply
 * status, and shows a toast.
 */
package com.pelvano.expertfavor.windows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;

import org.jivesoftware.smack.packet.ApplyExt;

public class ApplyPW extends PopupWindow {

	public ApplyPW(final Activity context, View parent, final String applyId, final String recordType) {

		// 实例化布局文件
		View view = View.inflate(context, R.layout.add_friend_pws, null);
		// The whole view fades in while the inner panel slides up from the bottom.
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in_2));

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
		this.update();
		// Touches that reach the root view, outside any child that handles them, close the popup;
		// returning false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});
		final EditText askMark = ViewHolder.get(view, R.id.adk_mark_edit);
		// Puts the cursor after any text already in the field.
		askMark.setSelection(askMark.getText().toString().length());
		ViewHolder.get(view, R.id.adk_mark_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askMark.setText("");
					}
				});
		ViewHolder.get(view, R.id.sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        if (askMark.getText().toString().equals("")) {
                        	SCToastUtil.showToast(context, "请填写申请信息");
                        } else {
                        	ApplyPW.this.dismiss();
                			// Any other recordType closes the popup without sending a request.
                			if(recordType.equals("friend"))
                			{
                				XmppConnection
                						.getInstance()
                						.rosterApply(context, applyId,
                								askMark.getText().toString(),
                								ApplyExt.ApplyStatus.apply);
                				SCToastUtil.showToast(context, "好友申请已发出，请耐心等待...");
                			}
                			else if(recordType.equals("group"))
                			{

                				// The group request passes an empty string as its fourth argument.
                				XmppConnection.getInstance().groupApply(context,
                						applyId, askMark.getText().toString(), "",
                						ApplyExt.ApplyStatus.apply);
                				SCToastUtil.showToast(context, "申请已提交");
                			}
                        }
					}
				});
	}
}
