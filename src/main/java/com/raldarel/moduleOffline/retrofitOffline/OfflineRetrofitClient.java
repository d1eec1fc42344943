/*
 * Builds one Retrofit instance for BASE_URL with Gson and scalar converters and caches it for the
 * process. Also builds OkHttp clients with three-minute timeouts and a logging interceptor at a
 * chosen level. The first getClient call fixes the HTTP client, and so its log level, for all
 * later callers.
 */
package com.raldarel.moduleOffline.retrofitOffline;

import com.raldarel.utility.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class OfflineRetrofitClient {
    /**
     * Read only when the cached Retrofit is first built, so changing it later does not change what
     * getClient returns.
     */
    public static String BASE_URL = Constants.BASE_URL;
    /**
     * Level codes: 0 logs nothing, 1 logs request and response lines, 2 logs bodies and headers,
     * and 3 logs headers only.
     */
    public static final int LOG_NOT_NEEDED = 0;
    public static final int LOG_REQ_RES = 1;
    public static final int LOG_REQ_RES_BODY_HEADERS = 2;
    public static final int LOG_REQ_RES_HEADERS_ONLY = 3;
    private static Retrofit retrofit = null;

    public static Retrofit getClient(int logLevelInput) {
        // A client is built on every call, even when the cached Retrofit is returned, so an
        // invalid level still throws.
        OkHttpClient httpClient = httpClient(logLevelInput);

        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient)
                    .build();
        }

        return retrofit;
    }

    /** The HTTP client of both Retrofit clients, logging at the given level (0 to 3). */
    public static OkHttpClient httpClient(int logLevelInput) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (logLevelInput== LOG_NOT_NEEDED){
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }else if (logLevelInput== LOG_REQ_RES){
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        }else if (logLevelInput== LOG_REQ_RES_BODY_HEADERS){
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }else if (logLevelInput== LOG_REQ_RES_HEADERS_ONLY){
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        }else {
            // Any other value, such as 4, throws before a client exists.
            throw new IllegalStateException("Log level has to be among 0/1/2/3");
        }
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .addInterceptor(logging).build();
        return httpClient;
    }
}
