package com.raldarel.moduleRetrofit;

import android.os.Handler;
import android.os.Looper;

import com.raldarel.utility.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RetrofitClient {
    public static final int LOG_NOT_NEEDED = 0;
    public static final int LOG_REQ_RES = 1;
    public static final int LOG_REQ_RES_BODY_HEADERS = 2;
    public static final int LOG_REQ_RES_HEADERS_ONLY = 3;

    /**
     * Built on each call against Constants.BASE_URL. With isJsonResponse the answer is read by
     * Gson into the call's model, otherwise it is taken as plain text. Callbacks come on the main
     * thread, as Retrofit gives them on Android, since the screens touch their views in them.
     */
    public static Retrofit getClient(int logLevelInput, boolean isJsonResponse) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (logLevelInput == LOG_NOT_NEEDED) {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        } else if (logLevelInput == LOG_REQ_RES) {
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        } else if (logLevelInput == LOG_REQ_RES_BODY_HEADERS) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else if (logLevelInput == LOG_REQ_RES_HEADERS_ONLY) {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            throw new IllegalStateException("Log level has to be among 0/1/2/3");
        }
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .addInterceptor(logging).build();

        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(isJsonResponse ? GsonConverterFactory.create() : ScalarsConverterFactory.create())
                .client(httpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
