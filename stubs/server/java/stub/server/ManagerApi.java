// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Manager_*: splash campaign, banner ads, report types and reports, coordinates, invitation code. */
final class ManagerApi {
    private ManagerApi() {
    }

    static void register() {
        Api.on("Manager_startImageOfBestNew", req -> {
            String now = Store.now();
            JsonObject current = null;
            for (JsonElement e : Store.seedList("splash")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("startTime").getAsString().compareTo(now) < 0 && c.get("endTime").getAsString().compareTo(now) > 0) {
                    current = c;
                }
            }
            return current == null ? Reply.noData() : Reply.ok(current);
        });
        Api.on("Manager_appIndex", req -> Reply.list(Store.seedList("ads").asList()));
        Api.on("Manager_comType", req -> Reply.list(Store.seedList("reportTypes").asList()));
        Api.onUser("Manager_comsub", (req, me) -> {
            long typeId = req.lng("typeId", 0);
            boolean known = false;
            for (JsonElement e : Store.seedList("reportTypes")) {
                known |= e.getAsJsonObject().get("id").getAsLong() == typeId;
            }
            if (!known) {
                return Reply.error("请选择举报类型");
            }
            if (Store.user(req.lng("comUserId", 0)) == null) {
                return Reply.error("被举报的用户不存在");
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", Store.nextId());
            report.addProperty("userId", me.id);
            report.addProperty("typeId", typeId);
            report.addProperty("comUserId", req.lng("comUserId", 0));
            report.addProperty("content", req.str("content", ""));
            report.addProperty("createTime", Store.now());
            Store.table("report").put(report.get("id").getAsLong(), report);
            return Reply.ok();
        });
        Api.onUser("Manager_upCoordinate", (req, me) -> {
            me.longitude = req.str("longitude", "");
            me.latitude = req.str("latitude", "");
            return Reply.ok();
        });
        Api.onUser("Manager_userRegisteredInvitationCode", (req, me) -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("invitationCode", me.invitationCode);
            o.addProperty("invitationTotalTimes", AccountApi.INVITATION_TIMES);
            o.addProperty("invitationSurplusTimes", AccountApi.INVITATION_TIMES - me.invitationUsedTimes);
            o.addProperty("invitationUsedTimes", me.invitationUsedTimes);
            return Reply.ok(o);
        });
    }
}
