// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils, real HTTP with HttpURLConnection on a background thread.
// send() POSTs the params form-urlencoded, or multipart/form-data when a file is among them; download() saves a
// GET reply to a file. The callbacks run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** Requests whose reply has not yet been posted to the main thread (tests wait for it to reach 0). */
    public static final AtomicInteger pending = new AtomicInteger();

    private final int connTimeout;
    private int soTimeout = 15000;
    private String responseTextCharset = "UTF-8";

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void configResponseTextCharset(String charset) {
        this.responseTextCharset = charset;
    }

    public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        pending.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    // Every request goes out as POST in this stub whatever method is passed,
                    // unlike xUtils, which sends the HttpMethod given.
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // No upload progress is reported in this stub, whereas xUtils calls onLoading
                    // with isUploading true while a multipart body is being sent.
                    writeBody(conn, params);
                    final String text = new String(readAll(reply(conn)), responseTextCharset);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(text));
                        }
                    });
                } catch (final Exception e) {
                    postFailure(main, callBack, e);
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        pending.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    InputStream in = reply(conn);
                    final long total = conn.getContentLength();
                    final File file = new File(target);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    final long current;
                    try {
                        current = copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress reaches the callback only once here, after the whole file
                            // is saved, unlike xUtils, which calls onLoading repeatedly as the
                            // bytes arrive.
                            callBack.onLoading(total < 0 ? current : total, current, false);
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    postFailure(main, callBack, e);
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(soTimeout);
        return conn;
    }

    /** The reply body; a status of 300 or more is a failure carrying the status line. */
    private static InputStream reply(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code + " " + conn.getResponseMessage());
        }
        return conn.getInputStream();
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        boolean multipart = false;
        for (Object[] p : params.getBodyParams()) {
            multipart |= p[1] instanceof File;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (multipart) {
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] p : params.getBodyParams()) {
                if (p[1] == null) continue;
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
                if (p[1] instanceof File) {
                    File file = (File) p[1];
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    body.write(head.toString().getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, body);
                    } finally {
                        in.close();
                    }
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p[1]);
                    body.write(head.toString().getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Object[] p : params.getBodyParams()) {
                if (p[1] == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) p[1], "UTF-8"));
            }
            body.write(form.toString().getBytes("UTF-8"));
        }
        conn.setFixedLengthStreamingMode(body.size());
        OutputStream out = conn.getOutputStream();
        try {
            body.writeTo(out);
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long count = 0;
        for (int n; (n = in.read(buf)) != -1; count += n) {
            out.write(buf, 0, n);
        }
        return count;
    }

    private static void postFailure(Handler main, final RequestCallBack<?> callBack, final Exception e) {
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        });
    }
}
