/*
 * xUtils string callback connecting HTTP replies to a CallBackHandler. It parses the body as JSON
 * and lets the handler check the code. On success it creates a T through its no-arg constructor,
 * fills it with parseJsonData and posts it as an OK message. T must extend ApiResponseBase and be
 * instantiable, otherwise the failure is reported as EXCEPTION.
 */
package com.pelvano.http.callback;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvano.http.response.ApiResponseBase;

import org.json.JSONObject;

public class CustomRequestCallBack<T> extends RequestCallBack<String> {
	private static final String TAG = "CustomRequestCallBack";
	private CallBackHandler handler;
	private Class<T> classObj;

	public CustomRequestCallBack(CallBackHandler handler, Class<T> classObj) {
		this.handler = handler;
		this.classObj = classObj;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseMsg) {
		JSONObject obj;
		try {
			// A body that is not valid JSON throws here and ends as an EXCEPTION message, which
			// shows the parse-error toast.
			obj = new JSONObject(responseMsg.result);
			// When checkSuccess returns false it has already posted its own message, so nothing
			// more is sent.
			if (handler.checkSuccess(obj)) {
				Message msg = handler.obtainMessage();
				msg.what = CallBackHandler.OK;
				@SuppressWarnings("unchecked")
				ApiResponseBase response = (ApiResponseBase) classObj
						.newInstance();
				response.parseJsonData(obj);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			handler.sendEmptyMessage(CallBackHandler.EXCEPTION);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.e(TAG, msg);
		// Network and HTTP failures all map to SERVER_ERROR, which the base handler only logs.
		handler.sendEmptyMessage(CallBackHandler.SERVER_ERROR);
	}
}
