/*
 * Sends one JSON POST and turns the reply into a typed result. A subclass supplies the body
 * through getParameters and the result type through createResult. execute runs the request on the
 * calling thread, and executeAsync runs execute on a new thread and returns its result on the main
 * thread. The token, app id and base URL are read only while the request is built, so their
 * setters must run before execute.
 */
package com.meldelix.sdk.mobileads.service;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One POST of JSON parameters to {base}/{version}/{plugin}/{method}. The base is the one given to
 * setBaseUrl, else the system property meldelix.api.url, else DEFAULT_BASE_URL.
 */
public abstract class ApiCall<T extends ApiResult> {
    private static final String LOG_TAG = ApiCall.class.getSimpleName();
    public static final String BASE_URL_PROPERTY = "meldelix.api.url";
    public static final String DEFAULT_BASE_URL = "https://api.meldelix.com";
    /**
     * Used for both connecting and reading, so one call can take about twice this long before
     * failing.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final String mPlugin;
    private final String mMethod;
    private final String mVersion;
    /**
     * These three are optional; when one is null its header or override is left out.
     */
    private ApiToken mToken;
    private String mOverrideAppId;
    private String mBaseUrl;

    protected ApiCall(String plugin, String method, String version) {
        mPlugin = plugin;
        mMethod = method;
        mVersion = version;
    }

    public void setToken(ApiToken token) {
        mToken = token;
    }

    public void setOverrideAppId(String appId) {
        mOverrideAppId = appId;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public abstract JSONObject getParameters() throws JSONException;

    public abstract T createResult(SimpleHttpResponse response);

    /**
     * Blocks until the server answers. Any failure gives a result of status 0.
     */
    public T execute() {
        SimpleHttpResponse response;
        try {
            // The body is serialised here, so a JSONException from getParameters is handled by the
            // same catch as network errors.
            response = post(getParameters().toString());
        } catch (IOException | JSONException | RuntimeException e) {
            AdLog.e(LOG_TAG, "API call " + mPlugin + "/" + mMethod + " failed", e);
            // A status of 0 with no body makes ApiResult report null data, so createResult always
            // receives a response object.
            response = new SimpleHttpResponse(0, null);
        }
        return createResult(response);
    }

    /**
     * Runs execute off the main thread and hands its result to the completion on the main thread.
     */
    public void executeAsync(final CompletionBlock<T> completion) {
        // The handler is bound to the main Looper, which makes the completion run on the main
        // thread whatever thread calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final T result = execute();
            // The result is handed back only after execute returns, so the completion runs exactly
            // once, with either the real reply or a status-0 result.
            mainHandler.post(() -> completion.onComplete(result));
        }, "ApiCall-" + mMethod).start();
    }

    private SimpleHttpResponse post(String body) throws IOException {
        String base = mBaseUrl;
        if (base == null || base.isEmpty()) {
            base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        }
        URL url = new URL(base.replaceAll("/+$", "") + "/" + mVersion + "/" + mPlugin + "/" + mMethod);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The header is sent only when both the token and its string are non-null.
            if (mToken != null && mToken.getToken() != null) {
                connection.setRequestProperty("Authorization", "Bearer " + mToken.getToken());
            }
            if (mOverrideAppId != null) {
                connection.setRequestProperty("app-id", mOverrideAppId);
            }
            // The body must be fully written and its stream closed before getResponseCode is
            // called.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more the body is read from the error stream, which can be
            // null, so the body may be absent.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new SimpleHttpResponse(status, in == null ? null : read(in));
        } finally {
            // Runs even when reading fails, so each connection is released.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so this loop
            // stops only at the end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding the whole collected byte array at once keeps a multi-byte UTF-8 character
            // intact even when it spans two 4096-byte reads.
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }
}
