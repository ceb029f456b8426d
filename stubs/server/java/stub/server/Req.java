// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request: its form fields (query string, urlencoded or multipart body), files, and the session's user. */
public final class Req {
    /** A multipart file part. */
    public static final class Part {
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    public final Map<String, String> fields = new HashMap<>();
    public final Map<String, Part> files = new HashMap<>();
    /** The user of the request's userId + sessionId, or null when that session is not live. */
    public User me;

    public String str(String name) {
        return fields.get(name);
    }

    public String str(String name, String def) {
        String v = fields.get(name);
        return v == null ? def : v;
    }

    public int integer(String name, int def) {
        String v = fields.get(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    public long lng(String name, long def) {
        String v = fields.get(name);
        return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
    }

    public double dbl(String name, double def) {
        String v = fields.get(name);
        return v == null || v.isEmpty() ? def : Double.parseDouble(v.trim());
    }

    public Part file(String name) {
        return files.get(name);
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.form(ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (boundary != null && type.startsWith("multipart/") && boundary.find()) {
            req.multipart(body, boundary.group(1));
        } else {
            req.form(new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private void multipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no CRLF before it
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    Part part = new Part();
                    part.fileName = fileName.group(1);
                    Matcher type = TYPE.matcher(headers);
                    part.contentType = type.find() ? type.group(1) : null;
                    part.data = content;
                    files.put(name.group(1), part);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
