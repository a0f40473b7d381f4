// Stands in for xUtils 2 (com.lidroid.xutils.HttpUtils): real HTTP through HttpURLConnection on a
// small worker pool; every callback is posted to the main looper.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Here send and download return nothing, where xUtils returns an HttpHandler that can cancel the
 * request; nothing can cancel here, so onCancelled is never called.
 */
public class HttpUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    private static final int TIMEOUT_MS = 15000;

    private int retryCount = 3; // xUtils' default

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestParams params, final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                for (int attempt = 0; ; attempt++) {
                    try {
                        HttpURLConnection conn = open(url);
                        conn.setRequestMethod(method.name());
                        if (params != null) {
                            params.writeTo(conn);
                        }
                        int status = conn.getResponseCode();
                        if (status >= 300) {
                            String reason = reasonOf(conn, status);
                            fail(main, callBack, new HttpException(reason), reason);
                            conn.disconnect();
                            return;
                        }
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        copy(in, body, null);
                        in.close();
                        final String text = new String(body.toByteArray(), charsetOf(conn.getContentType()));
                        conn.disconnect();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<String>(text));
                            }
                        });
                        return;
                    } catch (IOException e) {
                        if (attempt >= retryCount || e instanceof UnknownHostException) {
                            fail(main, callBack, new HttpException(e), String.valueOf(e.getMessage()));
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Downloads url into the file target. autoResume continues a partly written target with a
     * Range request; autoRename (false at the only caller) is not done.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final File file = new File(target);
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = open(url);
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int status = conn.getResponseCode();
                    if (status >= 300) {
                        String reason = reasonOf(conn, status);
                            fail(main, callBack, new HttpException(reason), reason);
                        conn.disconnect();
                        return;
                    }
                    boolean append = have > 0 && status == HttpURLConnection.HTTP_PARTIAL;
                    long start = append ? have : 0;
                    long length = conn.getContentLength();
                    final long total = length < 0 ? -1 : start + length;
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(in, out, new Progress(main, callBack, total, start));
                    } finally {
                        out.close();
                        in.close();
                    }
                    conn.disconnect();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(main, callBack, new HttpException(e), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static <T> void fail(Handler main, final RequestCallBack<T> callBack,
                                 final HttpException error, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static String reasonOf(HttpURLConnection conn, int status) throws IOException {
        String reason = conn.getResponseMessage();
        return reason != null ? reason : "HTTP " + status;
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException ignored) {
                    // unknown charset: fall back to UTF-8
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    static void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            if (progress != null) {
                progress.add(n);
            }
        }
        if (progress != null) {
            progress.report();
        }
    }

    /** Reports onLoading to the main looper, at most every 200 ms and once at the end. */
    private static class Progress {
        private final Handler main;
        private final RequestCallBack<File> callBack;
        private final long total;
        private long current;
        private long lastReport;

        Progress(Handler main, RequestCallBack<File> callBack, long total, long current) {
            this.main = main;
            this.callBack = callBack;
            this.total = total;
            this.current = current;
        }

        void add(int n) {
            current += n;
            if (System.currentTimeMillis() - lastReport >= 200) {
                report();
            }
        }

        void report() {
            lastReport = System.currentTimeMillis();
            final long now = current;
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(total, now, false);
                }
            });
        }
    }
}
