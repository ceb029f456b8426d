// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;

/**
 * The reply envelope {"code":N,"msg":..,"data":..}: 1 ok, 0 error (msg shown to the user), 2 not logged in,
 * -1 no (more) data; other codes the app knows: 7 info incomplete, 8 phone not bound, 9 balance too low.
 * data may be a JsonElement, a Map, a List or any plain object (Gson turns it into JSON).
 */
public final class Reply {
    public static final int PAGE_SIZE = 10;
    static final Gson GSON = new Gson();

    private Reply() {
    }

    public static JsonObject code(int code, String msg, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", GSON.toJsonTree(data));
        }
        return reply;
    }

    public static JsonObject ok(Object data) {
        return code(1, "", data);
    }

    public static JsonObject ok() {
        return code(1, "", null);
    }

    /** A whole list: -1 when it is empty (the app treats 1 with [] as data). */
    public static JsonObject list(Collection<?> items) {
        return items.isEmpty() ? noData() : ok(items);
    }

    /** Page pageNo (1-based) of size items: -1 past the last page, never 1 with []. */
    public static JsonObject page(List<?> all, int pageNo, int size) {
        int from = (Math.max(pageNo, 1) - 1) * size;
        return from >= all.size() ? noData() : ok(all.subList(from, Math.min(all.size(), from + size)));
    }

    public static JsonObject page(List<?> all, int pageNo) {
        return page(all, pageNo, PAGE_SIZE);
    }

    public static JsonObject error(String msg) {
        return code(0, msg, null);
    }

    public static JsonObject notLogged() {
        return code(2, "对不起，您没有登陆", null);
    }

    public static JsonObject noData() {
        return code(-1, "NO DATA", null);
    }
}
