/*
 * Base class for data access. It holds one HTTP client shared by every subclass, with 20-second
 * connection and socket timeouts and UTF-8 response text. It also provides a post helper that
 * turns a map into form body fields and sends the request asynchronously to a
 * CustomRequestCallBack.
 */
package com.pelvano.http;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.http.callback.CustomRequestCallBack;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 数据访问层
 * 
 */
public class BaseDaoImpl {

	protected static HttpUtils httpClient;

	static {
		if (httpClient == null) {
			// 20 * 1000 milliseconds gives a 20-second connection timeout; the next line sets the
			// same limit for socket reads.
			httpClient = new HttpUtils(20 * 1000);
			httpClient.configSoTimeout(20 * 1000);
			httpClient.configResponseTextCharset("UTF-8");
		}

	}

	protected <T> void post(String url, Map<Object, Object> map,
			CustomRequestCallBack<T> requestCallBack) {
		RequestParams requestParams = new RequestParams();
		Set<Map.Entry<Object, Object>> entries = map.entrySet();
		Iterator<Map.Entry<Object, Object>> iterator = entries.iterator();
		// Builds a log line of the URL plus the key names joined by "&", and the last character is
		// cut off below. For example, keys a and b give "url?a&b", and an empty map gives just
		// "url".
		String params = url + "?";
		while (iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			// 日志中只记录参数名，不记录参数值
			params += entry.getKey() + "&";
			requestParams
					.addBodyParameter(entry.getKey() + "", entry.getValue() + "");
		}
		Log.d("BaseDaoImpl", params.substring(0, params.length() - 1));
		httpClient.send(HttpRequest.HttpMethod.POST, url, requestParams, requestCallBack);
		// The caller's map is emptied right after sending, so it cannot be reused to hold the same
		// parameters.
		map.clear();
	
	}

}
