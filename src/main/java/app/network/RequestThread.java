/*
 * Runs one blocking GET on its own thread and reports the outcome to a Handler as a Message.
 * Callers set the URL and message code with a prepare method, plus optionally type and keyword,
 * before start. On success run sends the body text under "json" with type and keyword; on any
 * failure it sends an empty "json". what is set either way.
 */
package app.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestThread extends Thread {
    /**
     * The message code the handler receives; it is set by each prepare method.
     */
    public int what = 0;
    public Handler handler;
    public String url = "";
    public int count = 0;
    public int type = 0;
    public String keyword = "";
    public String extra = "";

    public RequestThread(Handler handler) {
        this.handler = handler;
    }

    public void prepareUsername(int what, String token, String username) {
        this.what = what;
        url = ApiUrls.usernameUrl(token, username);
    }

    public void prepareSearch(int what, String keyword, int page, String channel) {
        this.what = what;
        url = ApiUrls.searchUrl(keyword, page, channel);
    }

    public void prepareUserInfo(int what, String token, String nickname, int gender, String birth) {
        this.what = what;
        url = ApiUrls.userInfoUrl(token, nickname, gender, birth);
    }

    /**
     * Each run builds its own OkHttpClient with default settings, independent of ApiClient.
     */
    @Override
    public void run() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                Message message = new Message();
                Bundle data = new Bundle();
                // string reads the whole body and closes it.
                data.putString("json", response.body().string());
                data.putInt("type", type);
                data.putString("keyword", keyword);
                message.setData(data);
                message.what = what;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } else {
                // An error status is reported as a failure, like an exception below.
                response.close();
                throw new IOException("HTTP " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure bundle holds an empty json string and no keyword; with a null handler
            // the result is dropped.
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("json", "");
            data.putInt("type", type);
            message.setData(data);
            message.what = what;
            if(handler !=null)
                handler.sendMessage(message);
        }
    }
}
