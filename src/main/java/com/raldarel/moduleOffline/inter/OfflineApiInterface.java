/*
 * Retrofit endpoint that POSTs a ready-made body to a URL given per call and returns the raw
 * reply.
 */
package com.raldarel.moduleOffline.inter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface OfflineApiInterface {

    @POST
    Call<ResponseBody> uploadOfflineData(@Url String url, @Body RequestBody requestBody);

}
