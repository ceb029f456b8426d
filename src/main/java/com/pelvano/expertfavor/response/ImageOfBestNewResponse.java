/*
 * Converts a JSON object into an ImageOfBestNew by building an empty model and calling its
 * initFromJson. The parseJsonObject override is empty, so all data comes from the item parser.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.ImageOfBestNew;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageOfBestNewResponse   extends ApiTResponseBase<ImageOfBestNew> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public ImageOfBestNew parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		ImageOfBestNew imageOfBestNew = new ImageOfBestNew();
		imageOfBestNew.initFromJson(jsonObject);
		return imageOfBestNew;
	}
	
}
