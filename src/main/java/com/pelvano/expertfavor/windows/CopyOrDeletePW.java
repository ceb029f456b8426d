/*
 * Full-screen popup offering copy or delete for one chat message, picked by its index in a
 * PrivateChatAdapter. The constructor plays fade-in and slide-up animations and shows the window
 * centred at once. Copy puts text on the clipboard according to the message type. Delete removes
 * the record from ChatDb and, only if that succeeds, from the adapter's list. Any touch that
 * reaches the root view closes the popup.
 */
package com.pelvano.expertfavor.windows;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.PrivateChatAdapter;
import com.pelvano.expertfavor.db.ChatDb;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.utils.SCToastUtil;

/**
 * 复制删除菜单
 * 
 */
public class CopyOrDeletePW extends PopupWindow {

	private Context context;
	/**
	 * Position in the adapter's list, used both to read the message and to remove that same row
	 * after a delete.
	 */
	private int index;
	private PrivateChatAdapter adapter;

	@SuppressWarnings("deprecation")
	public CopyOrDeletePW(Activity context, View parent,
			PrivateChatAdapter adapter, int index) {
		this.context = context;
		this.adapter = adapter;
		this.index = index;

		View view = View.inflate(context, R.layout.pw_copy_delete, null);
		// 添加淡入淡出功能
		Animation animationIn = AnimationUtils.loadAnimation(context,
				R.anim.fade_ins);
		view.startAnimation(animationIn);
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in_2));

		// 设置popupwindow窗口的宽高
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击（不加无法响应返回键，也无法取消）
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);

		setContentView(view);
		// 设置pop在屏幕中间弹出
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();
		// The window fills the screen, so the root view acts as the outside area. Returning false
		// leaves the touch unconsumed, so the buttons still get their clicks.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		TextView btn_copy = (TextView) view.findViewById(R.id.btn_copy);
		TextView btn_delete = (TextView) view.findViewById(R.id.btn_delete);

		btn_copy.setOnClickListener(onClickListener);
		btn_delete.setOnClickListener(onClickListener);
	}

	/**
	 * Shared by both buttons and told apart by view id. The message is read at click time, not at
	 * construction.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsg chatMsg = adapter.getItem(index);
			switch (v.getId()) {
			case R.id.btn_copy:
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// TEXT copies the message body (stanza) and IMAGE copies its resource link. VOICE
				// only shows a toast. Each of these dismisses and returns early; any other type
				// copies nothing and falls through to the final dismiss.
				switch (chatMsg.msgType) {
				case PrivateChatAdapter.TEXT:
					clipboard.setText(chatMsg.stanza);
					SCToastUtil.showToast(context, "复制成功");
					dismiss();
					return;
				case PrivateChatAdapter.IMAGE:
					clipboard.setText(chatMsg.resLink);
					SCToastUtil.showToast(context, "复制成功");
					dismiss();
					return;
				case PrivateChatAdapter.VOICE:
					SCToastUtil.showToast(context, "语音文件无法复制");
					dismiss();
					return;
				default:
					break;
				}
				break;
			case R.id.btn_delete:
				boolean deleted;
				ChatDb db = ChatDb.getInstance(context);
				// The history id is turned into a string by concatenation, and it is looked up
				// together with the record type.
				deleted = db.deleteChatMsg(chatMsg.recordType, ""
						+ chatMsg.historyId);
				// The list row is removed only when the database reports a deletion, so the screen
				// does not drop a message that is still stored.
				if (deleted) {
					adapter.getListData().remove(index);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Reached after a delete, whether or not it succeeded, and after a copy of an
			// unhandled message type.
			dismiss();
		}
	};
}
