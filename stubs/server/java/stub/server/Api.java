// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler registry and dispatch. A module registers its methods by name:
 * <pre>
 *   Api.on("Manager_comType", req -> Reply.list(Store.seedList("reportTypes")));
 *   Api.onUser("Member_myInfo", (req, me) -> Reply.ok(me.info()));   // code 2 without a live session
 * </pre>
 * Handlers run one at a time under Store.LOCK and build their reply from the stored state and the request.
 */
public final class Api {
    public interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    public interface UserHandler {
        JsonObject handle(Req req, User me) throws Exception;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    private Api() {
    }

    public static void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** Like on(), for methods that need the logged-in user (userId + sessionId of the request). */
    public static void onUser(String name, UserHandler handler) {
        on(name, req -> req.me == null ? Reply.notLogged() : handler.handle(req, req.me));
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Store.Blob blob;
                synchronized (Store.LOCK) {
                    blob = Store.file(path.substring("/files/".length()));
                }
                if (blob == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, blob.type, blob.data);
                }
                return;
            }
            String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            Handler handler = handlers.get(name);
            if (handler == null) {
                System.out.println("[stub] no handler for " + path);
                send(ex, 404, "text/plain", ("no handler for " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = Req.parse(ex);
            JsonObject reply;
            synchronized (Store.LOCK) {
                req.me = Store.session(req.str("userId"), req.str("sessionId"));
                reply = handler.handle(req);
            }
            System.out.println("[stub] " + name + " user " + (req.me == null ? "-" : req.me.id)
                    + " -> " + reply.get("code") + " " + reply.get("msg"));
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
