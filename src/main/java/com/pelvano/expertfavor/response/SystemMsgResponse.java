/*
 * Turns system message JSON into PrivateChat objects filled by initFromJson; parseJsonObject adds
 * nothing.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.PrivateChat;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgResponse extends ApiTResponseBase<PrivateChat>
{
    @Override
    public PrivateChat parserArrayItem(JSONObject json) throws JSONException
    {
        PrivateChat chat = new PrivateChat();
        chat.initFromJson(json);
        // Every parsed message is marked with exactly one unread, overriding any count
        // initFromJson set.
        chat.noReadNum = 1;
        return chat;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException
    {
    }

}
