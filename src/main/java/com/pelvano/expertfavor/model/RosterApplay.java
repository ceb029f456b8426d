/*
 * Represents a friend request (sender id, nickname, avatar, date, message, state), built either
 * with the six-argument constructor or from JSON. initFromJson skips the base class parsing and
 * never reads state, so a parsed instance keeps state at 0 or whatever was set before.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description:好友申请
 *
 */
public class RosterApplay extends BaseItem {

    private static final long serialVersionUID = -363969655314875911L;

    public long userId;
    public String nick;
    public String image;
    public String creationDate;
    public String askMark;
    public int state;
    
    public RosterApplay() {
    }
    
    public RosterApplay(long userId, String nick, String image,
            String creationDate, String askMark, int state) {
        super();
        this.userId = userId;
        this.nick = nick;
        this.image = image;
        this.creationDate = creationDate;
        this.askMark = askMark;
        this.state = state;
    }

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        userId = ParseUtils.getJsonLong(p_item, "userId");
        nick= ParseUtils.getJsonString(p_item, "nick");
        image=ParseUtils.getJsonString(p_item, "image");
        creationDate=ParseUtils.getJsonString(p_item, "creationDate");
        askMark= ParseUtils.getJsonString(p_item, "askMark");
        // A literal "(null)" message from the server is replaced by the default greeting text; any
        // other value, including an empty one, is kept.
        if (askMark.equals("(null)")) {
            askMark="我是";
        }
    }

}
