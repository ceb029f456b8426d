// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the service behind PGlobalConfig's base URLs), for this machine only:
 * one in-memory HTTP server on http://localhost:8080/ shared by every test class in the JVM (the package is
 * loaded outside Robolectric's sandbox, see AppRunner). Seed data comes from stubs/server/seed.json.
 *
 * It also stands in for the SMS service: a captcha "sent" to a phone is printed to stdout as
 * "[stub] SMS to <phone>: <code>" and kept, so a test (or a user at this machine) reads it with
 * {@link #lastCaptcha(String)}.
 *
 * Paths: POST /api/<Module>_<method> and /<Module>_<method> (the upload base has no api/) go to the handler
 * registered with {@link Api#on}; GET /files/<key> serves stored files (uploads, seed images, seed pages).
 * A module is a class with a static register(); add it to MODULES.
 */
public final class StubServer {
    public static final int PORT = 8080;
    public static final String BASE = "http://localhost:" + PORT + "/";

    private static final Runnable[] MODULES = {
            AccountApi::register, ManagerApi::register, UploadApi::register, ProfessionApi::register,
            QuestionApi::register,
            FeedbackApi::register,
            WalletApi::register,
            ExpertApi::register, ConsultApi::register,
            ChatApi::register,
    };

    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Store.load(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
            for (Runnable module : MODULES) {
                module.run();
            }
            server = HttpServer.create(new InetSocketAddress(PORT), 0);
            server.createContext("/", Api::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.out.println("[stub] backend on " + BASE);
            ChatServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last captcha "texted" to this phone, or null. */
    public static String lastCaptcha(String phone) {
        synchronized (Store.LOCK) {
            return Store.sms.get(phone);
        }
    }

    /** Runs the server by hand: java -cp ... stub.server.StubServer (from the project root). */
    public static void main(String[] args) {
        start();
    }
}
