/*
 * On each broadcast with a network available, reads every queued offline record from the Room
 * database on a background thread and posts each record's stored data to its stored URL. One
 * request is enqueued per record, and none waits for another. A record is deleted only when its
 * reply parses to success_code "1" or, failing that, when the raw reply text equals the
 * success_response string resource. Any other reply, a null body or a network failure leaves the
 * record queued for a later broadcast.
 */
package com.raldarel.moduleOffline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldarel.R;
import com.raldarel.moduleOffline.inter.OfflineApiInterface;
import com.raldarel.moduleOffline.model.ResponseModel;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.utility.NetworkAndGPS;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataSyncReceiver extends BroadcastReceiver {
    /**
     * Replaced on every broadcast and read by the upload callbacks for the resource lookup.
     */
    private Context context;
    private String TAG = "DataSyncReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG,"DataSyncReceiver");
        this.context = context;
        // With no network nothing is read, and queued records wait for a later broadcast.
        if (new NetworkAndGPS(this.context).isNetworkAvailable()) {
            uploadOfflineData();
        }
    }

    private void uploadOfflineData() {
        final OfflineDatabase db = OfflineDatabase.getOfflineDatabase(context);
        // The query runs in doInBackground off the main thread, and the results are handled in
        // onPostExecute on the main thread.
        AsyncTask<Void, Void, List<OfflineDataSyncEntity>> task = new AsyncTask<Void, Void, List<OfflineDataSyncEntity>>() {
            @Override
            protected List<OfflineDataSyncEntity> doInBackground(final Void... params) {
                return db.offlineDataSyncDao().getAllOfflineData();
            }

            @Override
            protected void onPostExecute(final List<OfflineDataSyncEntity> offlineDataSyncEntities) {
                super.onPostExecute(offlineDataSyncEntities);
                // A null or empty list means nothing is queued.
                if (offlineDataSyncEntities != null && offlineDataSyncEntities.size() > 0) {
                    for (int i=0; i<offlineDataSyncEntities.size(); i++) {
                        final OfflineDataSyncEntity entity = offlineDataSyncEntities.get(i);
                        // Requested once per record, but OfflineRetrofitClient returns the
                        // Retrofit built on its first call.
                        final OfflineApiInterface inter = OfflineRetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS).create(OfflineApiInterface.class);

                        // Sent as stored: a sale is a JSON array, which JSONObject cannot parse.
                        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), entity.getData());

                        // The stored URL goes through @Url, so each record names its own endpoint;
                        // a relative URL resolves against BASE_URL.
                        final Call<ResponseBody> call = inter.uploadOfflineData(entity.getUrl(), requestBody);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                                GsonBuilder builder = new GsonBuilder();
                                Gson gson = builder.create();
                                String respStr = "";
                                try {
                                    if (response != null && response.body() != null) {
                                        // The body can be read only once, so the text is kept in
                                        // respStr for the fallback comparison.
                                        respStr = response.body().string();
                                        // A non-JSON reply makes fromJson throw. An empty reply
                                        // gives a null model, and a reply without success_code
                                        // gives a null field; both then throw on the comparison
                                        // below. All three cases reach the catch.
                                        ResponseModel model = gson.fromJson(respStr, ResponseModel.class);
                                        if (model.successCode.equalsIgnoreCase("1")) {
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(final Void... params) {
                                                    // Deleted by id on a background thread; entity is
                                                    // the record this callback was made for.
                                                    db.offlineDataSyncDao().deleteOfflineDataById(entity.getId());
                                                    return null;
                                                }
                                            }.execute();
                                        }
                                    } else {
                                        // A null body leaves the record queued.
                                        call.cancel();
                                    }

                                } catch (Exception e) {
                                    // Response was not the expected JSON; compare it with the plain success text
                                    try {
                                        // A plain-text reply equal to the success_response
                                        // resource, ignoring case, also counts as delivered.
                                        if (respStr.equalsIgnoreCase(context.getResources().getString(R.string.success_response))) {
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(final Void... params) {
                                                    db.offlineDataSyncDao().deleteOfflineDataById(entity.getId());
                                                    return null;
                                                }
                                            }.execute();
                                        }
                                    } catch (Exception ee) {
                                        // Any error in this fallback leaves the record queued.
                                        call.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                                // A failed request leaves the record queued for the next broadcast
                                // that finds a network.
                                call.cancel();
                            }
                        });
                    }
                }
            }
        };
        task.execute();

    }
}
