/*
 * Builds one RosterApplay per JSON object handed to parserArrayItem, filling it through
 * initFromJson, as items of a ListResponseBase list reply.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.RosterApplay;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterApplayListResponse extends ListResponseBase<RosterApplay>
{

	@Override
	public RosterApplay parserArrayItem(JSONObject obj) throws JSONException
	{
		RosterApplay ra = new RosterApplay();
		ra.initFromJson(obj);
		return ra;
	}

}
