/*
 * Holds one shared Retrofit client that parses replies with Gson, and wraps files and strings as
 * multipart bodies for ApiInterface calls: string values go in a call's part map via
 * getStringPart, and a file goes in as a getFilePart part.
 */
package com.zalvito.buyer.retrofit;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.FileUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit client;

    public static Retrofit getClient() {

        // Built on the first call and reused after that, so every caller shares one base URL and
        // converter.
        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl(Constants.API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }

    // Wraps a file as a multipart form part, typed by its MIME type.
    @Nullable
    public static MultipartBody.Part getFilePart(Context context, String param, File file) {

        Uri fileUri = Uri.fromFile(file);
        if (fileUri == null) return null;

        RequestBody requestBody = RequestBody.create(
                MediaType.parse(FileUtils.getMimeType(context, fileUri)), file);
        // The part carries the form field name, the file's own name as its filename, and the typed
        // body.
        return MultipartBody.Part.createFormData(param, file.getName(), requestBody);
    }

    @NonNull
    public static RequestBody getStringPart(String data) {
        return RequestBody.create(MediaType.parse("text/plain"), data);
    }
}
