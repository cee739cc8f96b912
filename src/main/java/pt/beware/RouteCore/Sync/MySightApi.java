package pt.beware.RouteCore.Sync;

import bolts.Task;

import com.google.gson.Gson;
import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import pt.beware.common.Localization;

/**
 * Client of the content server. Each call names what it wants in one query parameter,
 * {@code Request=[key=value;key=value;…]}, for example {@code Request=[entities=true;appid=12;language=en]}.
 * The bracket text is URL-encoded on the wire. Answers are JSON, parsed with Gson into the asked
 * class; a class that is {@link JSONDeserializable} gets its afterDeserialization called before the
 * task completes. A status of 400 or above faults the task.
 */
public final class MySightApi {

    private static final String TAG = MySightApi.class.getSimpleName();
    private static final String REQUEST = "Request=";
    private static final int TIMEOUT_MS = 30_000;

    private static MySightApi instance;

    private final Gson gson = new Gson();
    private String url;
    private int appId;

    private MySightApi() {
    }

    public static synchronized MySightApi Get() {
        if (instance == null) {
            instance = new MySightApi();
        }
        return instance;
    }

    /**
     * The content server's base address. A missing trailing "/" is added, so "http://h:8080"
     * becomes "http://h:8080/".
     */
    public void setUrl(String url) {
        this.url = url == null || url.endsWith("/") ? url : url + "/";
    }

    /**
     * @return The base address, ending in "/". Relative request URLs handed out by the server are
     * appended to it.
     */
    public String getHost() {
        return url;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Asks for the query with the configured app id and the current language.
     */
    public <T> Task<T> get(String query, Class<T> clazz) {
        return get(query, null, clazz, true);
    }

    /**
     * @param appId Used instead of the configured app id; null keeps the configured one.
     */
    public <T> Task<T> get(String query, Integer appId, Class<T> clazz) {
        return get(query, appId, clazz, true);
    }

    /**
     * @param appId        Used instead of the configured app id; null keeps the configured one.
     * @param withLanguage Whether the current language goes into the request.
     */
    public <T> Task<T> get(String query, Integer appId, Class<T> clazz, boolean withLanguage) {
        final String requestUrl;
        try {
            requestUrl = requestUrl(query, appId, withLanguage);
        } catch (IllegalStateException e) {
            return Task.forError(e);
        }
        return getByUrl(requestUrl, clazz);
    }

    /**
     * GETs a full URL. A {@code Request=[…]} part in it is encoded before sending.
     */
    public <T> Task<T> getByUrl(final String url, final Class<T> clazz) {
        return Task.callInBackground(() -> parse(send("GET", url, null), clazz));
    }

    /**
     * POSTs the body to the query's request URL.
     */
    public <T> Task<T> post(String query, final String body, final Class<T> clazz) {
        final String requestUrl;
        try {
            requestUrl = requestUrl(query, null, false);
        } catch (IllegalStateException e) {
            return Task.forError(e);
        }
        return Task.callInBackground(() -> parse(send("POST", requestUrl, body), clazz));
    }

    /**
     * Reads a JSON file bundled in the app's assets, parsed like a server answer.
     */
    public <T> Task<T> load(final String assetName, final Class<T> clazz) {
        return Task.callInBackground(() -> {
            try (InputStream in = ContextExtensionsKt.getAppContext().getAssets().open(assetName)) {
                return parse(readAll(in), clazz);
            }
        });
    }

    /**
     * Builds "host?Request=[query;appid=N;language=xx]". The app id is left out when neither the
     * argument nor the configured one is set, the language when none is chosen yet.
     */
    public String requestUrl(String query, Integer appId, boolean withLanguage) {
        if (url == null) throw new IllegalStateException("MySightApi: no server URL set");
        StringBuilder request = new StringBuilder(query);
        int id = appId != null ? appId : this.appId;
        if (id != 0) request.append(";appid=").append(id);
        if (withLanguage) {
            String language = Localization.getCurrentLanguage();
            if (language != null) request.append(";language=").append(language);
        }
        return url + "?" + REQUEST + "[" + request + "]";
    }

    /**
     * Encodes the bracket text after "Request=" so that the URL is legal on the wire.
     */
    static String encodeRequest(String url) {
        int i = url.indexOf(REQUEST + "[");
        if (i < 0) return url;
        int start = i + REQUEST.length();
        int end = url.indexOf(']', start);
        if (end < 0) return url;
        try {
            return url.substring(0, start)
                    + URLEncoder.encode(url.substring(start, end + 1), "UTF-8")
                    + url.substring(end + 1);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private String send(String method, String url, String body) throws IOException {
        final String wireUrl = encodeRequest(url);
        Log.d(TAG, method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(wireUrl).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                InputStream err = connection.getErrorStream();
                String message = err == null ? "" : readAll(err);
                throw new IOException("HTTP " + code + " for " + url + (message.isEmpty() ? "" : ": " + message));
            }
            InputStream in = connection.getInputStream();
            return in == null ? "" : readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String json, Class<T> clazz) {
        if (clazz == Void.class || json == null || json.trim().isEmpty()) return null;
        if (clazz == String.class) return (T) json;
        T result = gson.fromJson(json, clazz);
        if (result instanceof JSONDeserializable) {
            ((JSONDeserializable) result).afterDeserialization();
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
