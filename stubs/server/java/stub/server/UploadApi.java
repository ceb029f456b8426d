// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * YmUpload_*: stores the posted file and answers its URL (data.url), served back by GET /files/up/<name>.
 * Image names carry the size token YM0000 the app swaps for e.g. 240X240; every size serves the original.
 */
final class UploadApi {
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "gif", "image/gif", "webp", "image/webp", "amr", "audio/amr", "mp3", "audio/mpeg", "mp4", "video/mp4");

    private UploadApi() {
    }

    static void register() {
        Api.onUser("YmUpload_image", (req, me) -> store(req, "_YM0000"));
        Api.onUser("YmUpload_soundFile", (req, me) -> store(req, ""));
        Api.onUser("YmUpload_videoFile", (req, me) -> store(req, ""));
    }

    private static JsonObject store(Req req, String sizeToken) {
        Req.Part part = req.file("file");
        if (part == null || part.data.length == 0) {
            return Reply.error("请选择要上传的文件");
        }
        String name = req.str("fileFileName", part.fileName == null ? "" : part.fileName);
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = TYPES.get(ext);
        if (type == null) {
            type = req.str("fileContentType", part.contentType == null ? "application/octet-stream" : part.contentType);
            ext = type.substring(type.indexOf('/') + 1);
        }
        String key = "up/" + Store.nextId() + sizeToken + "." + ext;
        Store.files.put(key, new Store.Blob(part.data, type));
        JsonObject data = new JsonObject();
        data.addProperty("url", StubServer.BASE + "files/" + key);
        return Reply.ok(data);
    }
}
