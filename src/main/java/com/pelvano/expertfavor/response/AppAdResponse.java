/*
 * Gives the list response its item parser: each JSON element yields a new AppAd, populated by
 * AppAd.initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.http.response.ListResponseBase;
import com.pelvano.model.AppAd;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAdResponse extends ListResponseBase<AppAd> {

	@Override
	public AppAd parserArrayItem(JSONObject jsonObject) throws JSONException {
		AppAd appAd = new AppAd();
		appAd.initFromJson(jsonObject);
		return appAd;
	}

}
