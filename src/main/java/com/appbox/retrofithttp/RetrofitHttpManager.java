/*
 * Sends one POST per execute on a shared thread pool, with either a JSON body or URL-encoded form
 * fields. The answer text or an ApiException reaches the callback through a main-looper Handler.
 * post() makes a PostRequest, which params and upJson fill before execute. The url is parsed on
 * the caller's thread; connecting, writing and reading run on the pool.
 */
package com.appbox.retrofithttp;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST requests: form fields or a JSON body, sent off the main thread; the answer or the error
 * comes back on the main thread.
 */
public class RetrofitHttpManager {
    /**
     * A cached pool reuses idle threads and adds one when all are busy, so concurrent requests do
     * not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Posts both callbacks onto the main thread, so they may touch views directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static class PostRequest {
        private final String url;
        /**
         * LinkedHashMap sends fields in the order added; a repeated key keeps its first position
         * but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        /**
         * When set, the JSON body replaces the form, so any params are not sent.
         */
        private String json;

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest params(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostRequest upJson(String json) {
            this.json = json;
            return this;
        }

        /**
         * A url that is not one throws at once; network and HTTP errors reach onError.
         */
        public void execute(final SimpleCallBack<String> callBack) {
            final URL target;
            try {
                target = new URL(url);
            } catch (MalformedURLException e) {
                // Thrown before anything is queued, so the callback is never called for a
                // malformed url.
                throw new IllegalArgumentException("bad url: " + url, e);
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String body = send(target);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(body);
                            }
                        });
                    } catch (final IOException e) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                // getMessage may be null; String.valueOf then makes the message
                                // the text "null".
                                callBack.onError(new ApiException(String.valueOf(e.getMessage()), e));
                            }
                        });
                    }
                }
            });
        }

        private String send(URL target) throws IOException {
            byte[] body;
            String contentType;
            if (json != null) {
                body = json.getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=utf-8";
            } else {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Keys and values are both encoded, and a null value becomes the text "null";
                    // for example, a=1 and b="x y" give a=1&b=x+y.
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                body = form.toString().getBytes(StandardCharsets.UTF_8);
                contentType = "application/x-www-form-urlencoded";
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            try {
                // Ten seconds each for connecting and for reading; a timeout is an IOException and
                // so reaches onError.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                // Any 4xx or 5xx status becomes an IOException, so the body of an error answer is
                // never read.
                if (code >= 400) {
                    throw new IOException("HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        answer.write(buffer, 0, len);
                    }
                    // The answer is decoded as UTF-8, whatever charset the server declares.
                    return answer.toString("UTF-8");
                }
            } finally {
                // Runs even when writing or reading throws.
                connection.disconnect();
            }
        }
    }
}
