/*
 * Maps each JSON object given to parserArrayItem onto a fresh Report via its initFromJson, for a
 * ListResponseBase list reply.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Report;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResponse extends ListResponseBase<Report>
{

	@Override
	public Report parserArrayItem(JSONObject obj) throws JSONException {
		Report r = new Report();
		r.initFromJson(obj);
		return r;
	}
}
