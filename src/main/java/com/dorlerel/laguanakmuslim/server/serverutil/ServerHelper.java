package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Helpers shared by the online screens: the network check and the song server request builder.
 */
public class ServerHelper {

    private Context context;
    private PlayCallback playCallback;

    public ServerHelper(Context context) {
        this.context = context;
    }

    public ServerHelper(Context context, PlayCallback playCallback) {
        this.context = context;
        this.playCallback = playCallback;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The signed request: the signer's salt and sign, the method and every argument as one base64
     * JSON form field "data"; a file goes as the form part "file".
     */
    public RequestBody getAPIRequest(String method, int page, String arg3, String id, String searchText,
                                     String searchType, String rate, String arg8, String arg9, String arg10,
                                     String arg11, String email, String password, String title, String arg15,
                                     String userId, String description, File file) {
        JsonObject json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
        json.addProperty("method_name", method);
        json.addProperty("page", String.valueOf(page));
        String[] keys = {"arg3", "id", "search_text", "type", "rate", "arg8", "arg9", "arg10", "arg11",
                "email", "password", "title", "arg15", "user_id", "description"};
        String[] values = {arg3, id, searchText, searchType, rate, arg8, arg9, arg10, arg11,
                email, password, title, arg15, userId, description};
        for (int i = 0; i < keys.length; i++) {
            json.addProperty(keys[i], values[i]);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", RequestSigner.base64Encode(json.toString()));
        if (file != null) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return builder.build();
    }
}
