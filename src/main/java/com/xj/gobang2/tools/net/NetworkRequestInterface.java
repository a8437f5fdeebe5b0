/*
 * Sends one form-encoded POST to MyApplication.baseUrl plus a path on a new thread, and reports
 * the outcome on the main looper through a State callback. Calls chain in this order: getInterface
 * makes a fresh instance, setUrl fixes the path and the Gson target class, addData appends encoded
 * pairs, getState sets the callback, and requestData comes last because it reads all of these. The
 * form is never cleared, so use one instance per request.
 */
package com.xj.gobang2.tools.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xj.gobang2.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One request to the backend: the added data is posted as a form to the base URL + path on a
 * background thread. The answer {"code","msg","data"} comes back on the main thread: onSuccess with
 * data (one object or an array) as a list of the class given to setUrl for code "200", onAbnormal
 * for any other code, onError when the request or its parsing fails.
 */
public class NetworkRequestInterface {

    private String path;
    private Class<?> type;
    private final StringBuilder form = new StringBuilder();
    /**
     * State must be set before requestData, because every outcome dereferences it on the main
     * thread.
     */
    private State state;

    public static NetworkRequestInterface getInterface() {
        return new NetworkRequestInterface();
    }

    public NetworkRequestInterface setUrl(String path, Class<?> type) {
        this.path = path;
        this.type = type;
        return this;
    }

    public NetworkRequestInterface addData(String key, String value) {
        // The separator goes only between pairs. For example, addData("a","1").addData("b","x y")
        // builds a=1&b=x+y, since URLEncoder turns a space into a plus sign.
        if (form.length() > 0) {
            form.append('&');
        }
        // A null value is sent as an empty value (key=) instead of reaching the encoder.
        form.append(encode(key)).append('=').append(encode(value == null ? "" : value));
        return this;
    }

    public NetworkRequestInterface getState(State state) {
        this.state = state;
        return this;
    }

    public void requestData() {
        // baseUrl is read when the request starts. A later change, such as the one TestServer
        // makes, affects only requests started after it.
        String url = MyApplication.baseUrl + path;
        // All three callbacks are posted through this handler, so they run on the UI thread and
        // never on the worker thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JsonObject answer = JsonParser.parseString(post(url)).getAsJsonObject();
                // If the code key is missing, get returns null and the call throws, which ends in
                // onError instead of onAbnormal.
                String code = answer.get("code").getAsString();
                // msg is optional: if it is absent or JSON null, an empty string is passed on.
                String msg = answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "";
                if (!code.equals("200")) {
                    main.post(() -> state.onAbnormal(code, msg));
                    return;
                }
                // The list is raw because the element type is known only at runtime. If data is
                // missing, JSON null or a primitive, the list stays empty and is still delivered
                // through onSuccess.
                ArrayList list = new ArrayList();
                JsonElement data = answer.get("data");
                Gson gson = new Gson();
                if (data != null && data.isJsonArray()) {
                    for (JsonElement item : data.getAsJsonArray()) {
                        list.add(gson.fromJson(item, type));
                    }
                } else if (data != null && data.isJsonObject()) {
                    list.add(gson.fromJson(data, type));
                }
                main.post(() -> state.onSuccess(list));
            } catch (Exception e) {
                // Every failure ends here without details: connection errors, an HTTP error status
                // (getInputStream throws on it), an unparsable body, or a Gson type mismatch.
                main.post(() -> state.onError());
            }
        }).start();
    }

    private String post(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each get ten seconds, so an unreachable backend ends in
            // onError rather than hanging the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // URLEncoder already reduced the form to ASCII, so its UTF-8 bytes are the same as
                // its characters.
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, so the loop stops on the first result
                // that is not positive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response headers name.
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // Every Java platform supports UTF-8, so the checked exception is wrapped as unchecked
            // and addData need not declare it.
            throw new IllegalArgumentException(e);
        }
    }

    public interface State {
        void onSuccess(ArrayList list);

        void onAbnormal(String code, String msg);

        void onError();
    }
}
