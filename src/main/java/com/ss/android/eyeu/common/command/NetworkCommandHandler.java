package com.ss.android.eyeu.common.command;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.common.app.AppConfig;

import java.util.List;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Takes the commands that the server puts in the X-SS-Command header of a response and reports
 * each one back to the command feedback url, so the server knows the app got it.
 */
public class NetworkCommandHandler implements NetworkUtils.CommandListener {

    private static final NetworkCommandHandler INSTANCE = new NetworkCommandHandler();
    private final OkHttpClient client = new OkHttpClient();

    public static NetworkCommandHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public String getHeaderKey() {
        return "X-SS-Command";
    }

    @Override
    public void onCommandReceived(List<String> commands) {
        for (String command : commands) {
            Request request = new Request.Builder().url(AppConfig.commandFeedbackUrl)
                    .post(new FormBody.Builder().add("command", command).build()).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call call, java.io.IOException e) {
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    response.close();
                }
            });
        }
    }
}
