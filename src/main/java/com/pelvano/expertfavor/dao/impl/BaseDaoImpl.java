/*
 * Holds one HTTP client shared by every DAO subclass and gives them two asynchronous POST helpers.
 * Both append the device type, app version, logged-in user id and session id, read from static
 * fields, before sending. The map-based helper also rewrites the host prefix, drops null values,
 * logs the request with the session id masked, and empties the caller's map afterward.
 */
package com.pelvano.expertfavor.dao.impl;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.http.callback.CustomRequestCallBack;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Dao层基类
 *
 */
public class BaseDaoImpl {
    /**
     * http 请求工具实例
     */
    protected static HttpUtils httpClient;

    static {
        // Runs once when the class loads, so every subclass shares this client; 60000 is in
        // milliseconds for both the connection and socket read timeouts.
        if (httpClient == null) {
            httpClient = new HttpUtils(60000);
            httpClient.configSoTimeout(60000);
            httpClient.configResponseTextCharset("UTF-8");
        }
    }

    /**
     * Unlike the map-based post, this one neither rewrites the URL nor logs; userId is joined with
     * an empty string to make it text.
     */
    protected <T> void post(String url, RequestParams params, CustomRequestCallBack<T> callBack) {
        params.addBodyParameter("pfDevice", "Android");
        params.addBodyParameter("pfAppVersion", EPApplication.versionName);
        params.addBodyParameter("userId", BaseActivity.userId + "");
        params.addBodyParameter("sessionId", BaseActivity.sessionId);
        httpClient.send(HttpRequest.HttpMethod.POST, url, params, callBack);

    }

    /**
     * post异步请求
     */
    protected <T> void post(String url, Map<Object, Object> map, CustomRequestCallBack<T> callBack) {
        // The regex matches either host only at the start of the URL, so a URL with any other
        // prefix is sent unchanged.
        url = url.replaceFirst("^https://www\\.(api-host|server)\\.example/", PGlobalConfig.SERVER_API);
        // These puts overwrite any caller entry with the same key.
        map.put("pfDevice", "Android");
        map.put("pfAppVersion", EPApplication.versionName);
        map.put("userId", BaseActivity.userId);
        map.put("sessionId", BaseActivity.sessionId);
        RequestParams params = new RequestParams();
        //遍历map中的键值对
        Set<Map.Entry<Object, Object>> set = map.entrySet();

        Iterator<Map.Entry<Object, Object>> it = set.iterator();
        String paramsStr = url + "?";
        while (it.hasNext()) {
            Map.Entry<Object, Object> me = it.next();
            // A null value is neither sent nor logged.
            if (me.getValue() != null) {
                // the session id is masked in the log output
                paramsStr = paramsStr + me.getKey() + "=" + ("sessionId".equals(me.getKey()) ? "***" : me.getValue()) + "&";
                params.addBodyParameter(me.getKey() + "", me.getValue() + "");
            }
        }
        // Strips the trailing ampersand, which is always present because pfDevice is never null.
        Log.d("CallBackHandler", paramsStr.substring(0, paramsStr.length() - 1));
        httpClient.send(HttpRequest.HttpMethod.POST, url, params, callBack);
        // The caller's map is emptied after sending, so a map cannot be reused for a second
        // request.
        map.clear();
    }
}
