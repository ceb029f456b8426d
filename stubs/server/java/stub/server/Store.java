// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The backend's state, in memory, shared by every handler (and by the chat server): hold LOCK while touching it
 * (Api runs each handler under it). Ids come from one counter, so they are unique across users and records.
 */
public final class Store {
    public static final Object LOCK = new Object();

    /** seed.json, with ${base} replaced by the server's base URL. */
    public static JsonObject seed;
    public static final Map<Long, User> users = new LinkedHashMap<>();
    /** phone -> last SMS code sent to it (see StubServer.lastCaptcha). */
    public static final Map<String, String> sms = new HashMap<>();
    /** purpose + ":" + phone -> the code that purpose is waiting for. */
    private static final Map<String, String> captchas = new HashMap<>();
    /** /files/<key> -> content. */
    public static final Map<String, Blob> files = new HashMap<>();
    private static final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
    private static long lastId = 10000;
    private static final Random random = new SecureRandom();

    public static final class Blob {
        public final byte[] data;
        public final String type;

        public Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private Store() {
    }

    public static long nextId() {
        return ++lastId;
    }

    /** A named table of records (id -> JSON object, in insertion order) for a module's own data. */
    public static Map<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public static JsonArray seedList(String key) {
        return seed.getAsJsonArray(key);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static User user(long id) {
        return users.get(id);
    }

    public static User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phoneNum)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose live session is sessionId, or null. */
    public static User session(String userId, String sessionId) {
        if (userId == null || sessionId == null || !userId.matches("\\d+")) {
            return null;
        }
        User u = users.get(Long.parseLong(userId));
        return u != null && sessionId.equals(u.sessionId) ? u : null;
    }

    /** "Texts" a fresh 6-digit code to phone for purpose (printed, kept for lastCaptcha). */
    public static void sendCaptcha(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(purpose + ":" + phone, code);
        sms.put(phone, code);
        System.out.println("[stub] SMS to " + phone + ": " + code);
    }

    /** True when code is the one sent to phone for purpose; a matching code is used up. */
    public static boolean useCaptcha(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code == null || !code.equals(captchas.get(key))) {
            return false;
        }
        captchas.remove(key);
        return true;
    }

    /** A stored file; image size variants (_240X240.) of an upload fall back to its original (_YM0000.). */
    static Blob file(String key) {
        Blob blob = files.get(key);
        return blob != null ? blob : files.get(key.replaceFirst("_\\d+X\\d+\\.", "_YM0000."));
    }

    static void load(Path path) throws IOException {
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("${base}", StubServer.BASE)).getAsJsonObject();
        // every seed image is one solid colour, drawn here
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            JsonObject spec = e.getValue().getAsJsonObject();
            BufferedImage image = new BufferedImage(spec.get("w").getAsInt(), spec.get("h").getAsInt(), BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(spec.get("color").getAsString()).getRGB();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            files.put(e.getKey(), new Blob(out.toByteArray(), "image/png"));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
            files.put(e.getKey(), new Blob(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8"));
        }
    }
}
