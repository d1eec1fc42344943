package com.raldarel.moduleRetrofit;

import android.os.Handler;
import android.os.Looper;

import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.utility.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RetrofitClient {

    /**
     * Built on each call against Constants.BASE_URL, on OfflineRetrofitClient's HTTP client and log
     * levels (0 to 3). With isJsonResponse the answer is read by Gson into the call's model,
     * otherwise it is taken as plain text. Callbacks come on the main thread, as Retrofit gives
     * them on Android, since the screens touch their views in them.
     */
    public static Retrofit getClient(int logLevelInput, boolean isJsonResponse) {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(isJsonResponse ? GsonConverterFactory.create() : ScalarsConverterFactory.create())
                .client(OfflineRetrofitClient.httpClient(logLevelInput))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
