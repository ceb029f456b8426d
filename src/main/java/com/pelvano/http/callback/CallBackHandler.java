/*
 * Handler that reads the "code" of a server JSON reply and turns each non-success code into a
 * message posted to itself. handleMessage then reacts on the handler's thread with a toast, a
 * login screen or only a log line. checkSuccess returns true for code 1 alone, and every other
 * code posts a message and returns false. The base handleMessage ignores OK, so success results
 * reach only a subclass that handles them.
 */
package com.pelvano.http.callback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvano.utils.SCToastUtil;
import com.yimilibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作的返回结果类型
 * 
 * 
 */
public class CallBackHandler extends Handler {

	private static final String TAG = "CallBackHandler";
	/**
	 * These values are both the server's "code" values read in checkSuccess and the Message.what
	 * codes used in handleMessage.
	 */
	public static final int OK = 1;// 操作成功
	public static final int ERROR = 0;// 操作返回逻辑错误
	public static final int NOT_LOGIN = 2;// 未登录
	public static final int EXCEPTION = 3;// 操作出现异常
	public static final int SERVER_ERROR = 4;// 服务器错误
	public static final int NET_ERROR = 5;// 网络错误
	public static final int FILE_NOT_EXITS = 6;// 文件未存在
	public static final int NOFULLINFO = 7;// 信息不完整
	public static final int NOBANGPHONE = 8;// 未绑定手机
	public static final int NODATA = -1;// 无数据
	public static final int NO_MONEY = 9;// 余额不足

	private Context mContext;

	/**
	 * Without a context every branch that needs one skips its toast or login launch. A Handler
	 * made this way binds to the Looper of the constructing thread.
	 */
	public CallBackHandler() {
	}

	public CallBackHandler(Context context) {
		this.mContext = context;
	}

	public boolean checkSuccess(JSONObject response) throws JSONException {
		boolean isSucc = false;
		Log.i(TAG, response.toString());
		// optInt returns 0 when "code" is missing or not numeric, so such a reply takes the ERROR
		// branch.
		int status = response.optInt("code");
		Message message = obtainMessage();
		switch (status) {
		case OK:
			isSucc = true;
			break;
		case NOBANGPHONE:
			Log.e(TAG, "CallBackHandler.NOBANGPHONE");
			message = obtainMessage();
			message.what = NOBANGPHONE;
			message.obj = response.optString("msg");
			sendMessage(message);
			break;
		case NODATA:
			Log.e(TAG, "CallBackHandler.NODATA");
			message = obtainMessage();
			message.what = NODATA;
			message.obj = "";
			sendMessage(message);
			break;
		case NOT_LOGIN:
			Log.e(TAG, "CallBackHandler.NOT_LOGIN");
			message.what = NOT_LOGIN;
			message.obj = "";
			sendMessage(message);
			break;
		case NO_MONEY:
			Log.e(TAG, "CallBackHandler.NO_MONEY");
			message.what = NO_MONEY;
			message.obj = response.optString("msg");
			sendMessage(message);
			break;
		case NOFULLINFO:
			Log.e(TAG, "CallBackHandler.NOFULLINFO");
			message.what = NOFULLINFO;
			message.obj = "";
			sendMessage(message);
			break;
		case ERROR:
			Log.e(TAG, "CallBackHandler.ERROR");
			message = obtainMessage();

			String msgError = response.optString("msg");
			// An ERROR reply with this exact text is turned into NOT_LOGIN, so the user is sent to
			// the login screen instead of seeing a toast.
			if ("对不起，您没有登陆".equals(msgError)) {
				message.what = NOT_LOGIN;
				message.obj = "";
			} else {
				message.what = ERROR;
				message.obj = response.optString("msg");
			}
			sendMessage(message);
			break;
		// Code 6 means "no data" when msg is "NO DATA", and otherwise a plain error. checkSuccess
		// therefore never posts FILE_NOT_EXITS.
		case 6:
			message = obtainMessage();

			String codeSixMsg = response.optString("msg");
			if ("NO DATA".equals(codeSixMsg)) {
				message.what = NODATA;
				message.obj = "";
			} else {
				message.what = ERROR;
				message.obj = response.optString("msg");
			}
			sendMessage(message);
			break;
		// Any unlisted code, for example 10, becomes an ERROR message carrying the server's msg.
		default:
			System.out.println("APIHandler.ERROR");
			Message msg = new Message();
			msg.what = ERROR;
			msg.obj = response.optString("msg");
			this.sendMessage(msg);
			break;
		}
		return isSucc;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ERROR:
			// ERROR messages from checkSuccess always carry a String, and an empty one shows no
			// toast.
			final String msgStr = msg.obj.toString();
			if (msgStr.length() > 0 && mContext != null) {
				SCToastUtil.showToast(mContext, msgStr);
			}
			break;
		case NOT_LOGIN:
			Log.e("error", "APIHandler:NOT_LOGIN");
			if (mContext == null) {
				break;
			}
			// 请求重新登录
			Resources res=mContext.getResources();
			// The login screen's class name comes from a string resource and is loaded by
			// reflection; if the class is missing, only the stack trace is printed.
			String className = res.getString(R.string.login_activity);
			Intent intent;
			try {
				intent = new Intent(mContext, Class.forName(className));
				mContext.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case EXCEPTION:
			Log.e("error", "APIHandler:EXCEPTION");
			if (mContext != null) {
				SCToastUtil.showToast(mContext,
						mContext.getResources().getString(
								R.string.msg_text_parser_error));
			}
			break;
		// SERVER_ERROR, NODATA, NOFULLINFO and NOBANGPHONE are only logged here; no UI reacts to
		// them.
		case SERVER_ERROR:
			Log.e("error", "APIHandler:SERVER_ERROR");
			break;
		case NET_ERROR:
			Log.e("error", "APIHandler:NET_ERROR");
			if (mContext != null) {
				SCToastUtil.showToast(mContext,
						mContext.getResources().getString(
								R.string.msg_text_net_unavailable));
			}
			break;
		case NODATA:
			Log.e("error", "APIHandler:NODATA");

			break;

		case FILE_NOT_EXITS:
			Log.e("FILE_NOT_EXITS", "FILE_NOT_EXITS");
			if (mContext != null) {
				SCToastUtil.showToast(mContext,
						mContext.getResources().getString(
								R.string.msg_text_file_not_exits));
			}
			break;
		case NOFULLINFO:
			Log.e("error", "APIHandler:NOFULLINFO");

			break;
		case NOBANGPHONE:
			Log.e("error", "APIHandler:NOBANGPHONE");

			break;
		}
	}
}
