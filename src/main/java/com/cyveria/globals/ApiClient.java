/*
 * Builds a new Retrofit instance on each call, rooted at the shop API base URL. Gson turns JSON
 * bodies into objects, and callbacks are posted through a main-looper Handler.
 */
package com.cyveria.globals;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String BASE_URL = "http://shop.example/pm/android_app_api/cyveria_client/";

    public static Retrofit getApiClient() {
        // callbacks run on the main thread
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
