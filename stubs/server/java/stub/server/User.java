// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/** A member account. Its live session (sessionId, one per user) is also its XMPP password. */
public final class User {
    public final long id;
    /** Login phone; "" for a QQ/WeChat account until a phone is bound. */
    public String phoneNum = "";
    public String password;
    public String sessionId;
    /** unionType (1 WeChat, 2 QQ) + ":" + unionId of a third-party account, else null. */
    public String union;
    /** Getui client id of the device last logged in from (push target). */
    public String channelId = "";
    public String nick = "";
    public String image = "";
    public int sex;
    public int age;
    public long provinceId;
    public long cityId;
    /** "#1#2#" */
    public String interestedProfessionTypeIds = "";
    public String personalitySign = "";
    public String birthday = "";
    public String job = "";
    public int height;
    public int constellation;
    public int idAttest;
    public String longitude = "";
    public String latitude = "";
    public String lastActive = "";
    public int isReceivePushMsg = 1;
    public double wallet;
    public double frozenWallet;
    public int creditScore = 100;
    /** userIds of the experts this user follows. */
    public final Set<Long> followed = new LinkedHashSet<>();
    public String invitationCode;
    public int invitationUsedTimes;
    public long invitedBy;
    /** The simple real-name record {userId, realName, ..., isChecked 0 pending/1 passed/2 rejected}, or null. */
    public JsonObject realName;
    /** The expert profile (the ProfessionInfo object the app reads, with professionTypeId), null until the user
     *  becomes an expert. */
    public JsonObject expert;

    public User(long id) {
        this.id = id;
        this.invitationCode = Long.toString(id * 7 + 100000, 36).toUpperCase();
    }

    /** The MemberInfo object the app reads. */
    public JsonObject info() {
        JsonObject o = new JsonObject();
        o.addProperty("userId", id);
        o.addProperty("nick", nick);
        o.addProperty("remark", "");
        o.addProperty("image", image);
        o.addProperty("personalitySign", personalitySign);
        o.addProperty("birthday", birthday);
        o.addProperty("job", job);
        o.addProperty("sex", sex);
        o.addProperty("height", height);
        o.addProperty("constellation", constellation);
        o.addProperty("age", age);
        o.addProperty("provinceId", provinceId);
        o.addProperty("cityId", cityId);
        o.addProperty("idAttest", idAttest);
        o.addProperty("singleImage", image);
        o.addProperty("phoneNum", phoneNum);
        o.addProperty("rstatus", 0);
        o.addProperty("popularity", followersCount());
        o.addProperty("rentQuantity", 0);
        StringBuilder names = new StringBuilder("#");
        for (JsonElement t : Store.seedList("professionTypes")) {
            JsonObject type = t.getAsJsonObject();
            if (interestedProfessionTypeIds.contains("#" + type.get("professionTypeId").getAsLong() + "#")) {
                names.append(type.get("professionTypeName").getAsString()).append('#');
            }
        }
        o.addProperty("interestedProfessionTypes", names.length() > 1 ? names.toString() : "");
        o.addProperty("interestedProfessionTypeIds", interestedProfessionTypeIds);
        return o;
    }

    private int followersCount() {
        int n = 0;
        for (User u : Store.users.values()) {
            n += u.followed.contains(id) ? 1 : 0;
        }
        return n;
    }
}
