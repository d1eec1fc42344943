/*
 * Dashboard screen that greets the user, passes menu choices to the host activity through
 * HomeInter, and loads two data sets local-first. Tapping sales or BCC first reads the matching
 * Room table on a background task; if rows exist they go straight to the host, otherwise a JSON
 * request goes to a sync endpoint, the table is refreshed from the response and the next screen is
 * shown. For BCC the refresh is followed by one DownloadTask per entry, and the DownloadCallBack
 * methods count reports in fileCount until every entry has answered, then open the BCC screen. Any
 * failed or unsuccessful request shows an indefinite snackbar whose OK button calls the host's
 * goBack.
 */
package com.raldarel.moduleDashboard.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raldarel.LoginActivity;
import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleDashboard.fragment.async.DownloadTask;
import com.raldarel.moduleDashboard.fragment.inter.DownloadCallBack;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DahboardFragment extends Fragment implements DownloadCallBack {
    /**
     * Host activity, set by the cast in onAttach; screen changes and the snackbar anchor all go
     * through it, so an activity that does not implement HomeInter fails with ClassCastException
     * on attach.
     */
    HomeInter inter;
    /**
     * Dialog for a whole download round; shown in downloadVideo and dismissed in
     * getDownloadSuccess once fileCount reaches the entry count.
     */
    ProgressDialog progressDialogDownload;
    /**
     * Item list from the last successful sync response, handed to the host right after the table
     * refresh starts.
     */
    ArrayList<ItemListEntity> arrItemList;
    private Context context;
    /**
     * BCC list from the last successful sync response; it is assigned before insertDataToBCCTable
     * runs because downloadVideo and the callbacks read it after the insert.
     */
    private ArrayList<BCCEntity> arrBCCEntityModel;
    /**
     * Counts the DownloadTask callbacks of one round, successful or failed. It is compared with the
     * size of arrBCCEntityModel to know when every video is done.
     */
    private int fileCount = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inter = (HomeInter) activity;
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView userNm = getView().findViewById(R.id.userName);
        userNm.setText(Utils.getUserRealName(context));

        Button sales = view.findViewById(R.id.sales);
        sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sales button: the local item table is read first and the server is asked only
                // when it is empty.
                fetchDataFromItemListTable();
            }
        });

        Utils.createAppFolder();
        Button bcc = view.findViewById(R.id.bcc);
        bcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BCC button: same local-first order, but a server sync also triggers the video
                // downloads.
                fetchDataFromBCCTable();
            }
        });

        Button enterpr = view.findViewById(R.id.entrepreneurship);

        Utils.setDrawableForBackwardCompatibility(context, enterpr, 0, R.drawable.dash_entr, 0, 0);
        Utils.setDrawableForBackwardCompatibility(context, bcc, 0, R.drawable.dash_bcc, 0, 0);
        Utils.setDrawableForBackwardCompatibility(context, sales, 0, R.drawable.dash_sales, 0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other menus added, so only the dashboard menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_dashboard, menu);
        // For user type ff (any case) the planning item is relabelled, and onOptionsItemSelected
        // sends the same id to plan approval instead of the planning calendar.
        if (Utils.getUserType(context).equalsIgnoreCase("ff")) {
            MenuItem menuItem = menu.findItem(R.id.m_planning_cal);
            menuItem.setTitle("Approve Plan");
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so each recognised id consumes the click; only unknown ids take the
        // superclass result.
        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.m_upload_pending) {
            inter.addViewUploadDataFrag(true);

        } else if (i == R.id.m_planning_cal) {
            if (Utils.getUserType(context).equalsIgnoreCase("ff")) {
                inter.addApprovePlanFrag(true);
            } else {
                inter.addPlanningCalFrag(true);
            }
        } else if (i == R.id.m_change_pass) {
            inter.addChangePassFrag(true);

        } else if (i == R.id.m_log_out) {
            logout();

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.are_you_sure));
        // With back and outside touches both disabled, the dialog closes only through yes or no.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        // Login opens first, then the host activity finishes, so back does not
                        // return to the dashboard.
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromBCCTable() {
        // Reads the table off the main thread; hasBcc is written in doInBackground and read in
        // onPostExecute, which AsyncTask runs afterwards on the main thread.
        new AsyncTask<Context, List<BCCEntity>, List<BCCEntity>>() {
            private boolean hasBcc;

            @Override
            protected List<BCCEntity> doInBackground(Context... context) {
                AppDatabase db = AppDatabase.getAppDatabase(context[0]);
                List<BCCEntity> bccEntities = db.bccDao().getAllBCCData();
                if (bccEntities != null && bccEntities.size() > 0) {
                    hasBcc = true;
                } else {
                    hasBcc = false;
                }
                return bccEntities;
            }

            @Override
            protected void onPostExecute(List<BCCEntity> bccEntities) {
                super.onPostExecute(bccEntities);
                // The list is cast to ArrayList for the host; when hasBcc is false, arr is not
                // used and the server sync runs instead.
                ArrayList<BCCEntity> arr = (ArrayList<BCCEntity>) bccEntities;
                if (hasBcc) {
                    inter.addBCCFrag(true, arr);
                } else {
                    getBCCResponse();
                }
            }
        }.execute(context);

    }

    private void getBCCResponse() {
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        // Blocks the screen until the request ends; both callbacks dismiss it before anything
        // else.
        progressDialog.show();
        // The BCC sync sends an empty JSON object as its body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");


        final Call<CommonResponseModel> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callHamletDataApi(Constants.BCC_SYNC_URL, body);
        // enqueue runs the call asynchronously; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the UI can be touched there.
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response != null && response.body() != null) {
                    // Only a success code equal to "1" after trimming, in any case, counts as
                    // success; any other code, or a missing body, shows the retry snackbar.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        CommonResponseModel model = response.body();
                        arrBCCEntityModel = model.getBccModel();
                        // The table refresh leads to downloadVideo in its onPostExecute, so the
                        // BCC screen opens only after all downloads report.
                        insertDataToBCCTable(model.getBccModel());
                    } else {
                        call.cancel();
                        showSnackBar();
                    }
                } else {
                    call.cancel();
                    showSnackBar();
                }
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                call.cancel();
                showSnackBar();
            }
        });


    }

    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromItemListTable() {
        new AsyncTask<Context, List<ItemListEntity>, List<ItemListEntity>>() {
            private boolean hasItem;

            @Override
            protected List<ItemListEntity> doInBackground(Context... context) {
                AppDatabase db = AppDatabase.getAppDatabase(context[0]);
                List<ItemListEntity> itemEntities = db.itemListDao().getAllItemListData();
                if (itemEntities != null && itemEntities.size() > 0) {
                    hasItem = true;
                } else {
                    hasItem = false;
                }
                return itemEntities;
            }

            @Override
            protected void onPostExecute(List<ItemListEntity> itemEntities) {
                super.onPostExecute(itemEntities);
                ArrayList<ItemListEntity> arr = (ArrayList<ItemListEntity>) itemEntities;
                if (hasItem) {
                    inter.addItemList(true, arr);
                } else {
                    getItemListResponse();
                }
            }
        }.execute(context);

    }

    private void getItemListResponse() {
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            // If adding the user name throws, the exception is dropped and the request goes out
            // with an empty object.
            object.put("user", Utils.getUserName(context));
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());


        final Call<CommonResponseModel> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callItemListSyncApi(Constants.ITEM_LIST_SYNC_URL, body);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response != null && response.body() != null) {
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        CommonResponseModel model = response.body();
                        arrItemList = model.getItemListModel();
                        // The table refresh runs in the background while the host gets the server
                        // list at once, unlike BCC, which waits for the insert and the downloads.
                        insertDataToItemLIstTable(model.getItemListModel());
                        inter.addItemList(true, arrItemList);
                    } else {
                        call.cancel();
                        showSnackBar();
                    }
                } else {
                    call.cancel();
                    showSnackBar();
                }
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                call.cancel();
                showSnackBar();
            }
        });


    }

    private void showSnackBar() {
        // Anchored to the host's coordinator layout; the message is wrapped in a white font tag
        // and parsed as HTML, and LENGTH_INDEFINITE keeps it until OK is tapped.
        final Snackbar snackbar = Snackbar.make(inter.getCoordinatorLayout(), Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.try_again_message)
                + "</font>"), Snackbar.LENGTH_INDEFINITE);

        snackbar.setActionTextColor(getResources().getColor(R.color.white));

        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // OK also leaves this screen through the host's goBack.
                inter.goBack();
            }
        });
        snackbar.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void insertDataToBCCTable(final ArrayList<BCCEntity> bccModels) {
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... context) {
                AppDatabase db = AppDatabase.getAppDatabase(context[0]);
                // Copies the list into an array for the DAO's insert; the delete runs before the
                // insert so the stored rows are the ones just received.
                BCCEntity[] bccEntities = new BCCEntity[bccModels.size()];
                for (int i = 0; i < bccEntities.length; i++) {
                    bccEntities[i] = bccModels.get(i);
                }
                db.bccDao().deleteBCCEntities();
                db.bccDao().insertAllBCCData(bccEntities);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Downloads begin only after the insert has finished, back on the main thread.
                downloadVideo();
            }
        }.execute(context);
    }

    @SuppressLint("StaticFieldLeak")
    private void insertDataToItemLIstTable(final ArrayList<ItemListEntity> itemModels) {
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... context) {
                AppDatabase db = AppDatabase.getAppDatabase(context[0]);
                // Same array copy and delete-then-insert order as the BCC table, but nothing
                // follows the insert, since the host already has the list.
                ItemListEntity[] itemEntities = new ItemListEntity[itemModels.size()];
                for (int i = 0; i < itemEntities.length; i++) {
                    itemEntities[i] = itemModels.get(i);
                }
                db.itemListDao().deleteItemListEntities();
                db.itemListDao().insertAllItemListData(itemEntities);
                return null;
            }
        }.execute(context);
    }


    /**
     * Starts one DownloadTask per BCC entry, each fetching that entry's URL. The dialog stays open
     * until every entry has reported success or failure; with no entries, nothing reports, so the
     * BCC screen opens at once.
     */
    private void downloadVideo() {
        // Reset on each round so reports from an earlier round cannot complete this one.
        fileCount = 0;

        // With a null list, before any successful sync, nothing happens: no dialog and no screen
        // change.
        if (arrBCCEntityModel != null) {

            progressDialogDownload = Utils.processSnackbar(context, getString(R.string.please_wait));
            progressDialogDownload.show();

            for (int i = 0; i < arrBCCEntityModel.size(); i++) {
                DownloadTask downloadTask = new DownloadTask(context, arrBCCEntityModel.get(i), this);
                // Each task gets its own entry and this fragment as callback, and is run with that
                // entry's URL.
                downloadTask.execute(arrBCCEntityModel.get(i).getUrl());
            }
            if (arrBCCEntityModel.isEmpty()) {
                progressDialogDownload.dismiss();
                inter.addBCCFrag(true, arrBCCEntityModel);
            }
        }
    }

    /**
     * Streams the body into an .mp4 file named by the entry id in the app folder on external
     * storage, returning true once the copy is flushed and false on any IOException from folder or
     * file setup, reading, writing or closing.
     */
    private boolean downloadFile(ResponseBody body, ProgressDialog progressDialog, BCCEntity bccEntity) {

        try {

            File appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.APP_FOLDER);
            if (!appFolder.isDirectory())
                appFolder.mkdirs();

            // Named by entry id, so a later download for the same id replaces the file;
            // FileOutputStream truncates existing content.
            File videoPath = new File(appFolder.getAbsolutePath() + "/" + bccEntity.getId() + ".mp4");

            if (!videoPath.exists())
                videoPath.createNewFile();

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];
                // contentLength is -1 when the size is unknown; it is only used in the log line.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(videoPath);
                while (true) {
                    int read = inputStream.read(fileReader);
                    // read returns -1 at end of stream; writing just the read count keeps a short
                    // last chunk from writing stale buffer bytes.
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    Log.d("ContentValues", "file download: " + fileSizeDownloaded + " of " + fileSize);

                }


                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // If close throws here, the outer catch replaces even a finished copy's true with
                // false.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called once per completed download, and by getDownloadSFailure for a failed one. With 3
     * entries, the third call makes fileCount equal 3, closes the dialog and opens the BCC screen
     * with the server list.
     */
    @Override
    public void getDownloadSuccess() {

        fileCount++;
        // Equality means the screen opens once per round; with 3 entries the calls bring fileCount
        // to 1, 2, 3 and only the third closes the dialog.
        if (fileCount == arrBCCEntityModel.size()) {
            if (progressDialogDownload != null && progressDialogDownload.isShowing()) {
                progressDialogDownload.dismiss();
            }
            inter.addBCCFrag(true, arrBCCEntityModel);
        }
    }

    @Override
    public void getDownloadSFailure() {
        // A failed download counts the same as a success, so one failure cannot leave the dialog
        // open; the BCC screen still opens with the full list.
        getDownloadSuccess();
    }
}
