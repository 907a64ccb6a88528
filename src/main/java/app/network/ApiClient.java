/*
 * Wraps one shared OkHttp client for the app. getInstance builds it lazily, and the helper methods
 * build GET, ranged GET, form POST and JSON POST requests. All of these run through execute, which
 * blocks, or enqueue, which is asynchronous. Every request gets 15-second connect, read and write
 * timeouts, with up to 128 concurrent requests per host.
 */
package app.network;

import com.jaldevex.install.data.KeyValue;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance; the
     * public constructor still lets other code create separate clients.
     */
    public static volatile ApiClient instance;
    public final OkHttpClient client;

    public ApiClient() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(128);
        client = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public final void enqueue(Request request, Callback callback) {
        // The callback runs on an OkHttp dispatcher thread, not the caller's thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread; the caller owns the returned Response and must close it.
     */
    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * Both bounds of an HTTP Range header are inclusive, so start 0 and end 1023 asks for the
     * first 1024 bytes.
     */
    public Response getRange(String url, long start, long end) throws IOException {
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + start + "-" + end)
                .url(url)
                .build();
        return execute(request);
    }

    public Response get(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return execute(request);
    }

    public void getAsync(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        enqueue(request, callback);
    }

    public Response postForm(String url, Map<String, String> params) throws IOException {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Each map entry becomes one form-encoded field.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bodyBuilder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
                .build();
        return execute(request);
    }

    public Response postJson(String url, String json, KeyValue... headers) throws IOException {
        MediaType jsonType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(jsonType, json);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);
        // addHeader keeps earlier values, so repeated keys are all sent.
        for (KeyValue header : headers) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return execute(builder.build());
    }
}
