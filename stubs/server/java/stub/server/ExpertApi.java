// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Experts: the expert lists, profiles, follows and evaluations of Profession_*, the own profile
 * (ProfessionPeople_*) and resumes/cases (JobResume_*). A user is an expert once User.expert is set
 * (by ProfessionPeople_modifyProfessionPeopleInfo with a known trade).
 */
final class ExpertApi {
    private ExpertApi() {
    }

    static void register() {
        Api.on("Profession_professionPeopleList", req -> {
            long cityId = req.lng("cityId", 0);
            long typeId = req.lng("professionTypeId", 0);
            String sex = req.str("sex", "");
            List<JsonObject> rows = new ArrayList<>();
            for (User u : Store.users.values()) {
                if (u.expert != null && (cityId == 0 || u.cityId == cityId) && (sex.isEmpty() || sex.equals("" + u.sex))
                        && (typeId == 0 || typeId == u.expert.get("professionTypeId").getAsLong())) {
                    rows.add(0, info(u));
                }
            }
            int sort = req.integer("sortType", 0);
            if (sort > 0) {
                // 4 credit high to low, 3 credit low to high, 2 fee high to low, 1 fee low to high
                Comparator<JsonObject> by = Comparator.comparingDouble(o -> o.get(sort > 2 ? "creditScore" : "price").getAsDouble());
                rows.sort(sort % 2 == 0 ? by.reversed() : by);
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
        Api.on("Profession_otherPeopleInfo", req -> {
            User u = Store.user(req.lng("professionPeopleUserId", 0));
            return u == null ? Reply.error("该用户不存在") : Reply.ok(info(u));
        });
        Api.on("Profession_otherPeopleAdvisoryQuantity", req -> {
            long expertId = req.lng("professionPeopleUserId", 0);
            int all = 0;
            int waiting = 0;
            int finished = 0;
            for (JsonObject o : Store.table(ConsultApi.ORDERS).values()) {
                int status = o.get("orderStatus").getAsInt();
                if (o.get("professionPeopleUserId").getAsLong() == expertId && status != ConsultApi.UNPAID) {
                    all++;
                    waiting += status == ConsultApi.WAITING ? 1 : 0;
                    finished += status == ConsultApi.RESOLVED || status == ConsultApi.EVALUATED ? 1 : 0;
                }
            }
            JsonObject q = new JsonObject();
            q.addProperty("allQuantity", all);
            q.addProperty("finishQuantity", finished);
            q.addProperty("noTakeQuantity", all - finished);
            q.addProperty("noConfrimQuantity", waiting);
            return Reply.ok(q);
        });
        Api.on("Profession_otherPeopleAdvisoryEvaluateList", req -> {
            long expertId = req.lng("professionPeopleUserId", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : Store.table(ConsultApi.ORDERS).values()) {
                if (o.get("professionPeopleUserId").getAsLong() == expertId && o.has("evaluateType")) {
                    User asker = Store.user(o.get("advisoryUserId").getAsLong());
                    JsonObject e = new JsonObject();
                    e.addProperty("advisoryUserId", asker.id);
                    e.addProperty("advisoryUserNick", asker.nick);
                    e.addProperty("advisoryUserImage", asker.image);
                    for (String key : new String[]{"evaluateType", "evaluateText", "evaluateTime"}) {
                        e.add(key, o.get(key));
                    }
                    rows.add(0, e);
                }
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
        Api.on("Profession_otherPeopleJobResumeList", req -> Reply.list(resumes(req.lng("professionPeopleUserId", 0), 0)));
        Api.on("Profession_otherPeopleJobCaseList", req -> Reply.list(resumes(req.lng("professionPeopleUserId", 0), 1)));

        Api.onUser("Profession_attentionProfessionPeople", (req, me) -> {
            User u = Store.user(req.lng("professionPeopleUserId", 0));
            if (u == null || u.expert == null) {
                return Reply.error("该用户不是专家");
            }
            if (u == me) {
                return Reply.error("不能关注自己");
            }
            return me.followed.add(u.id) ? Reply.ok() : Reply.error("您已关注该专家");
        });
        Api.onUser("Profession_cancelAttentionProfessionPeople", (req, me) ->
                me.followed.remove(req.lng("professionPeopleUserId", 0)) ? Reply.ok() : Reply.error("您未关注该专家"));
        Api.onUser("Profession_attentionProfessionPeopleList", (req, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (long id : me.followed) {
                rows.add(0, info(Store.user(id)));
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });

        Api.onUser("ProfessionPeople_myProfessionPeopleInfo", (req, me) -> Reply.ok(info(me)));
        Api.onUser("ProfessionPeople_modifyProfessionPeopleInfo", (req, me) -> {
            long typeId = req.lng("professionTypeId", 0);
            boolean known = false;
            for (JsonElement t : Store.seedList("professionTypes")) {
                known |= t.getAsJsonObject().get("professionTypeId").getAsLong() == typeId;
            }
            if (!known) {
                return Reply.error("请选择行业");
            }
            if (req.dbl("price", 0) < 0) {
                return Reply.error("服务费不能小于0");
            }
            String beGood = req.str("beGood", "");
            JsonObject e = new JsonObject();
            e.addProperty("isProfession", 1);
            e.addProperty("professionTypeId", typeId);
            e.addProperty("beGood", beGood.isEmpty() ? "" : "#" + beGood + "#");
            e.addProperty("introduction", req.str("introduction", ""));
            e.addProperty("price", req.dbl("price", 0));
            e.addProperty("unitName", req.str("unitName", ""));
            me.expert = e;
            return Reply.ok();
        });

        Api.onUser("JobResume_jobResumeList", (req, me) -> Reply.list(resumes(me.id, 0)));
        Api.onUser("JobResume_jobCaseList", (req, me) -> Reply.list(resumes(me.id, 1)));
        Api.onUser("JobResume_publishJobResume", (req, me) -> saveResume(req, me, 0, new JsonObject()));
        Api.onUser("JobResume_publishJobCase", (req, me) -> saveResume(req, me, 1, new JsonObject()));
        Api.onUser("JobResume_modifyJobResume", (req, me) -> saveResume(req, me, 0, ownResume(req, me, 0)));
        Api.onUser("JobResume_modifyJobCase", (req, me) -> saveResume(req, me, 1, ownResume(req, me, 1)));
        Api.onUser("JobResume_removeJobResume", (req, me) -> removeResume(req, me, 0));
        Api.onUser("JobResume_removeJobCase", (req, me) -> removeResume(req, me, 1));
    }

    /** The ProfessionInfo of u: the expert profile with the member's live name, avatar, sex, city and credit. */
    static JsonObject info(User u) {
        JsonObject o = u.expert != null ? u.expert.deepCopy() : new JsonObject();
        if (u.expert == null) {
            o.addProperty("isProfession", 0);
            o.addProperty("professionTypeId", 0);
            o.addProperty("beGood", "");
            o.addProperty("introduction", "");
            o.addProperty("price", 0.0);
            o.addProperty("unitName", "");
        }
        o.addProperty("userId", u.id);
        o.addProperty("nick", u.nick);
        o.addProperty("image", u.image);
        o.addProperty("sex", u.sex);
        o.addProperty("cityId", u.cityId);
        o.addProperty("creditScore", u.creditScore);
        return o;
    }

    /** userId's resumes (contentType 0) or cases (1), oldest first. */
    private static List<JsonObject> resumes(long userId, int contentType) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : Store.table("jobResume").values()) {
            if (r.get("userId").getAsLong() == userId && r.get("contentType").getAsInt() == contentType) {
                rows.add(r);
            }
        }
        return rows;
    }

    private static JsonObject ownResume(Req req, User me, int contentType) {
        JsonObject r = Store.table("jobResume").get(req.lng("jobResumeId", 0));
        return r != null && r.get("userId").getAsLong() == me.id && r.get("contentType").getAsInt() == contentType ? r : null;
    }

    private static JsonObject saveResume(Req req, User me, int contentType, JsonObject r) {
        String text = req.str("text", "");
        String images = req.str("images", "");
        if (r == null) {
            return Reply.error(contentType == 0 ? "简历证书不存在" : "工作案例不存在");
        }
        if (text.isEmpty() && images.isEmpty()) {
            return Reply.error("请输入内容或者选择图片");
        }
        if (!r.has("jobResumeId")) {
            r.addProperty("jobResumeId", Store.nextId());
            r.addProperty("userId", me.id);
            r.addProperty("contentType", contentType);
            Store.table("jobResume").put(r.get("jobResumeId").getAsLong(), r);
        }
        r.addProperty("text", text);
        r.addProperty("images", images);
        r.addProperty("imageSize", images.isEmpty() ? 0 : images.split(",").length);
        return Reply.ok();
    }

    private static JsonObject removeResume(Req req, User me, int contentType) {
        JsonObject r = ownResume(req, me, contentType);
        if (r == null) {
            return Reply.error(contentType == 0 ? "简历证书不存在" : "工作案例不存在");
        }
        Store.table("jobResume").remove(r.get("jobResumeId").getAsLong());
        return Reply.ok();
    }
}
