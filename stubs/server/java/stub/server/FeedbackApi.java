// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FeedBack_*: a member's feedback (title, content, comma list of image URLs), listed newest first, and its reply.
 * The stand-in has no staff: a feedback stays unanswered until {@link #reply} is called (by a test, or by hand).
 */
public final class FeedbackApi {
    private FeedbackApi() {
    }

    static void register() {
        Api.onUser("FeedBack_addFeedBack", (req, me) -> {
            String content = req.str("content", "");
            if (content.trim().isEmpty()) {
                return Reply.error("请填写内容");
            }
            String images = req.str("images", "");
            JsonObject f = new JsonObject();
            f.addProperty("id", Store.nextId());
            f.addProperty("userId", me.id);
            f.addProperty("title", req.str("title", ""));
            f.addProperty("content", content);
            f.addProperty("images", images);
            f.addProperty("imageSize", images.isEmpty() ? 0 : images.split(",").length);
            f.addProperty("createTime", Store.now());
            f.addProperty("replyState", 0);
            f.addProperty("replyContent", "");
            f.addProperty("replyTime", "");
            Store.table("feedback").put(f.get("id").getAsLong(), f);
            return Reply.ok();
        });
        Api.onUser("FeedBack_selfFeedBack", (req, me) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : Store.table("feedback").values()) {
                if (f.get("userId").getAsLong() == me.id) {
                    mine.add(f);
                }
            }
            Collections.reverse(mine);
            return Reply.page(mine, req.integer("pageNumber", 1));
        });
        Api.onUser("FeedBack_findFeedBack", (req, me) -> {
            JsonObject f = Store.table("feedback").get(req.lng("id", 0));
            return f == null || f.get("userId").getAsLong() != me.id ? Reply.error("反馈不存在") : Reply.ok(f);
        });
    }

    /** The service's answer to feedback id: sets replyState 1, replyContent and replyTime (now). */
    public static void reply(long id, String content) {
        synchronized (Store.LOCK) {
            JsonObject f = Store.table("feedback").get(id);
            f.addProperty("replyState", 1);
            f.addProperty("replyContent", content);
            f.addProperty("replyTime", Store.now());
        }
    }
}
