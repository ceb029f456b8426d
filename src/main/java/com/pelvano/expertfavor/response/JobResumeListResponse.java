/*
 * Turns each element of a list response into a new JobResume, filled by the model's own
 * initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class JobResumeListResponse extends ListResponseBase<JobResume> {

	@Override
	public JobResume parserArrayItem(JSONObject jsonObject) throws JSONException {
		JobResume jobResume = new JobResume();
		jobResume.initFromJson(jsonObject);
		return jobResume;
	}
	
}
