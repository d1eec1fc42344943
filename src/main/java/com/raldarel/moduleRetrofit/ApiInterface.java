/*
 * Declares POST calls for Retrofit. Each caller passes the endpoint with @Url, resolved against
 * the client's base URL, and a prepared RequestBody that is sent unchanged.
 */
package com.raldarel.moduleRetrofit;

import com.raldarel.commonModel.CommonResponseModel;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {

    @POST
    Call<CommonResponseModel> callLoginDataApi(@Url String url, @Body RequestBody requestBody);

    @POST
    Call<CommonResponseModel> callHamletDataApi(@Url String url, @Body RequestBody requestBody);

    @POST
    Call<CommonResponseModel> callItemListSyncApi(@Url String url, @Body RequestBody requestBody);

    /**
     * The reply is the raw ResponseBody rather than a parsed model. The caller reads it and must
     * close it.
     */
    @POST
    Call<ResponseBody> callBccDataUploadApi(@Url String url, @Body RequestBody requestBody);

}
