/*
 * Stand-in for Fast Android Networking's RxJava 2 request (com.rx2androidnetworking), which no
 * registry serves: only the members this app calls. OkHttp 3 does the HTTP work (on the client given
 * to AndroidNetworking.initialize) and Gson parses objects. Nothing goes out until the returned
 * Single or Observable is subscribed; disposing it cancels the call. Every failure arrives as an
 * ANError (HTTP status outside 2xx: errorCode and errorBody; no answer or unparsable body:
 * errorCode 0 with the cause).
 */
package com.rx2androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Rx2ANRequest {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Progress is reported at most this often (and once more at the end). */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String method;
    private final String url;
    private final List<String[]> queryParameters;
    private final List<String[]> bodyParameters;
    private final JSONObject jsonBody;
    private final File saveTo;
    private DownloadProgressListener downloadProgressListener;

    private Rx2ANRequest(String method, String url, List<String[]> queryParameters,
                         List<String[]> bodyParameters, JSONObject jsonBody, File saveTo) {
        this.method = method;
        this.url = url;
        this.queryParameters = queryParameters;
        this.bodyParameters = bodyParameters;
        this.jsonBody = jsonBody;
        this.saveTo = saveTo;
    }

    // ---------------------------------------------------------------- builders

    public static class GetRequestBuilder {
        private final String url;
        private final List<String[]> queryParameters = new ArrayList<>();

        GetRequestBuilder(String url) {
            this.url = url;
        }

        /** Appended to the URL's query, url-encoded. */
        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.add(new String[]{key, value});
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest("GET", url, queryParameters, null, null, null);
        }
    }

    public static class BodyRequestBuilder {
        private final String method;
        private final String url;
        private final List<String[]> queryParameters = new ArrayList<>();
        private final List<String[]> bodyParameters = new ArrayList<>();
        private JSONObject jsonBody;

        BodyRequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        /** Appended to the URL's query, url-encoded. */
        public BodyRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.add(new String[]{key, value});
            return this;
        }

        /** Sent in the form body (application/x-www-form-urlencoded). */
        public BodyRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.add(new String[]{key, value});
            return this;
        }

        /** Sent as the body, application/json. */
        public BodyRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            jsonBody = jsonObject;
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(method, url, queryParameters, bodyParameters, jsonBody, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final File saveTo;
        private final List<String[]> queryParameters = new ArrayList<>();

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.saveTo = new File(dirPath, fileName);
        }

        /** Appended to the URL's query, url-encoded. */
        public DownloadBuilder addQueryParameter(String key, String value) {
            queryParameters.add(new String[]{key, value});
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest("GET", url, queryParameters, null, null, saveTo);
        }
    }

    // ---------------------------------------------------------------- results

    /** The answer's body as text. */
    public Single<String> getStringSingle() {
        return Single.create(emitter -> {
            try {
                Call call = newCall();
                emitter.setCancellable(call::cancel);
                emitter.onSuccess(fetchString(call));
            } catch (Throwable t) {
                emitter.tryOnError(asANError(t));
            }
        });
    }

    public Observable<String> getStringObservable() {
        return getStringSingle().toObservable();
    }

    /** The answer's JSON body parsed by Gson into objectClass. */
    public <T> Single<T> getObjectSingle(Class<T> objectClass) {
        return parsed(objectClass);
    }

    public <T> Observable<T> getObjectObservable(Class<T> objectClass) {
        return this.<T>parsed(objectClass).toObservable();
    }

    /** The answer's JSON array parsed by Gson into a list of objectClass. */
    public <T> Observable<List<T>> getObjectListObservable(Class<T> objectClass) {
        return this.<List<T>>parsed(TypeToken.getParameterized(List.class, objectClass).getType())
                .toObservable();
    }

    /** Reports the download's progress, on the main thread. Returns this request. */
    public Rx2ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    /**
     * Saves the answer's body into the file named at download(...) and emits that file's path. The
     * bytes go to a ".part" file beside it first, so an interrupted download leaves no file under the
     * final name.
     */
    public Observable<String> getDownloadObservable() {
        return Observable.create(emitter -> {
            File part = new File(saveTo.getPath() + ".part");
            try {
                Call call = newCall();
                emitter.setCancellable(call::cancel);
                download(call, part, emitter);
            } catch (Throwable t) {
                part.delete();
                emitter.tryOnError(asANError(t));
            }
        });
    }

    private void download(Call call, File part, ObservableEmitter<String> emitter) throws IOException, ANError {
        try (Response response = call.execute()) {
            checkStatus(response);
            ResponseBody body = response.body();
            long total = body.contentLength();
            File dir = saveTo.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            DownloadProgressListener listener = downloadProgressListener;
            Handler main = listener != null ? new Handler(Looper.getMainLooper()) : null;
            long done = 0;
            long lastReport = System.nanoTime() / 1_000_000 - PROGRESS_INTERVAL_MS;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.nanoTime() / 1_000_000;
                    if (listener != null && now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        final long soFar = done;
                        main.post(() -> listener.onProgress(soFar, total));
                    }
                }
            }
            if (listener != null) {
                final long soFar = done;
                main.post(() -> listener.onProgress(soFar, total));
            }
            if (saveTo.exists() && !saveTo.delete()) {
                throw new IOException("cannot replace " + saveTo);
            }
            if (!part.renameTo(saveTo)) {
                throw new IOException("cannot move " + part + " to " + saveTo);
            }
            emitter.onNext(saveTo.getPath());
            emitter.onComplete();
        }
    }

    // ---------------------------------------------------------------- work

    private <T> Single<T> parsed(Type type) {
        return Single.create(emitter -> {
            try {
                Call call = newCall();
                emitter.setCancellable(call::cancel);
                T value = GSON.fromJson(fetchString(call), type);
                if (value == null) throw new JsonParseException("empty body from " + url);
                emitter.onSuccess(value);
            } catch (Throwable t) {
                emitter.tryOnError(asANError(t));
            }
        });
    }

    private Call newCall() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("not an http(s) URL: " + url);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (String[] p : queryParameters) urlBuilder.addQueryParameter(p[0], p[1]);

        RequestBody body = null;
        if (jsonBody != null) {
            body = RequestBody.create(JSON, jsonBody.toString());
        } else if (bodyParameters != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : bodyParameters) form.add(p[0], p[1]);
            body = form.build();
        }
        Request request = new Request.Builder().url(urlBuilder.build()).method(method, body).build();
        return AndroidNetworking.getClient().newCall(request);
    }

    private String fetchString(Call call) throws IOException, ANError {
        try (Response response = call.execute()) {
            checkStatus(response);
            return response.body().string();
        }
    }

    private static void checkStatus(Response response) throws IOException, ANError {
        if (!response.isSuccessful()) {
            ResponseBody body = response.body();
            throw new ANError(response.code(), body == null ? null : body.string(),
                    response.request().url().toString());
        }
    }

    private static ANError asANError(Throwable t) {
        return t instanceof ANError ? (ANError) t : new ANError(t);
    }
}
