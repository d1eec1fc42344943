/*
 * Shows a table of BCC entries, each row holding an id, a description, a numeric count field and a
 * button that plays the entry's local mp4 video. The first rows come from the fragment arguments.
 * A sync, from the menu or the sync image, clears the local BCC table, fetches the list from the
 * server, stores it in Room, redraws the table and downloads any missing videos. A progress dialog
 * stays up until every started download reports back through DownloadCallBack. Submit gathers the
 * non-empty, non-zero counts into JSON and posts them when a network is available; otherwise, or
 * when the post fails, the payload is stored in the offline database.
 */
package com.raldarel.moduleBCC.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raldarel.LoginActivity;
import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleDashboard.fragment.async.DownloadTask;
import com.raldarel.moduleDashboard.fragment.inter.DownloadCallBack;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.NetworkAndGPS;
import com.raldarel.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the DownloadCallBack for every DownloadTask started in downloadVideo, so both callback
 * methods run once per started download.
 */
public class BCCFrag extends Fragment implements DownloadCallBack {

    /**
     * Shown by downloadVideo and dismissed there at once when no file is missing, or by a callback
     * once fileCount reaches downloadedFileNo.
     */
    ProgressDialog progressDialogDownload;


    private HomeInter inter;
    /**
     * Incremented once for each download started; the callbacks compare fileCount against it.
     */
    int downloadedFileNo = 0;
    private Context context;
    /**
     * Holds the list from the last successful fetch for downloadVideo to use after the Room
     * insert. It stays null until a fetch succeeds, and downloadVideo does nothing while it is
     * null.
     */
    private ArrayList<BCCEntity> arrBCCEntityModel;
    /**
     * Counts finished downloads, whether they succeeded or failed, so a failed file still lets the
     * dialog close.
     */
    private int fileCount = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HomeInter or this cast throws ClassCastException. inter
        // supplies the keyboard hiding, the snackbar anchor and back navigation used below.
        inter = ((HomeInter) activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_bcc_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the rows passed in the arguments. getView() is already set at this point, which
        // insertSearchResultsIntoTable needs.
        insertSearchResultsIntoTable(getBccEntityData());

        TextView submit = view.findViewById(R.id.submitBCC);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inter.hideKeyBoard();
                // The keyboard is hidden before the typed counts are read from the table.
                getDataFromTable();
            }
        });

        ImageView bccDataSync = view.findViewById(R.id.bccDataSync);
        bccDataSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same delete, fetch and store sequence as the sync menu item.
                fetchDataFromBCCTable();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the sync and logout items do
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items added by the activity or other fragments, so only
        // menu_bcc is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_bcc, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.am_bcc_sync:
                fetchDataFromBCCTable();
                return true;
            case R.id.m_bcc_log_out:
                logout();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.are_you_sure));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent logout = new Intent(context, LoginActivity.class);
                startActivity(logout);
                // Closes the host activity after the login screen is started, so back does not
                // return to it.
                getActivity().finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromBCCTable() {
        // Deletes every BCC row on a background thread, then starts the network fetch from
        // onPostExecute on the main thread. If the fetch then fails, the local table stays empty.
        new AsyncTask<Context, List<BCCEntity>, List<BCCEntity>>() {

            private boolean hasBcc;

            @Override
            protected List<BCCEntity> doInBackground(Context... params) {
                AppDatabase db = AppDatabase.getAppDatabase(params[0]);
                db.bccDao().deleteBCCEntities();
                return null;
            }

            @Override
            protected void onPostExecute(List<BCCEntity> bccEntities) {
                super.onPostExecute(bccEntities);

                getBCCResponse();
            }
        }.execute(context);
    }


    private void getBCCResponse() {

        // The same dialog reference is dismissed in both onResponse and onFailure.
        ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        // The sync request sends an empty JSON object as its body.
        RequestBody header = RequestBody.create(MediaType.parse("application/json"), "{}");
        Call<CommonResponseModel> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callHamletDataApi(Constants.BCC_SYNC_URL, header);
        call.enqueue(new Callback<CommonResponseModel>() {

            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response != null && response.body() != null) {
                    // Only a successCode that equals "1" after trimming, ignoring case, counts as
                    // success; any other code shows the retry snackbar.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        CommonResponseModel model = response.body();
                        // The field keeps the list for downloadVideo, which runs after the
                        // background insert finishes.
                        arrBCCEntityModel = model.getBccModel();
                        insertDataToBCCTable(model.getBccModel());
                    } else {
                        // On failure the call is cancelled and a snackbar appears whose OK action
                        // navigates back.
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
    private void insertDataToBCCTable(final ArrayList<BCCEntity> bccModels) {

        new AsyncTask<Context, Void, Void>() {

            @Override
            protected Void doInBackground(Context... params) {
                AppDatabase db = AppDatabase.getAppDatabase(params[0]);
                // Copies the list into an array because insertAllBCCData takes an array.
                BCCEntity[] bccEntities = new BCCEntity[bccModels.size()];
                for (int i = 0; i < bccEntities.length; i++)
                    bccEntities[i] = bccModels.get(i);
                // Deleting again right before the insert makes the table hold exactly the fetched
                // list.
                db.bccDao().deleteBCCEntities();
                db.bccDao().insertAllBCCData(bccEntities);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread once the rows are stored, so the download step starts
                // only after the insert.
                super.onPostExecute(aVoid);

                //Downloading video
                downloadVideo();
            }
        }.execute(context);
    }

    /**
     * Redraws the table from the fetched list, then starts a DownloadTask for each entry whose
     * video file is missing. For example, five entries with two missing files add 2 to
     * downloadedFileNo, and the dialog stays up until two callbacks arrive. With an empty list the
     * old rows are left in place, and the dialog closes at once because fileExist stays true.
     */
    private void downloadVideo() {
        if (arrBCCEntityModel != null) {
            progressDialogDownload = Utils.processSnackbar(context, getString(R.string.please_wait));
            progressDialogDownload.show();
            boolean fileExist = true;
            insertSearchResultsIntoTable(arrBCCEntityModel);
            for (int i = 0; i < arrBCCEntityModel.size(); i++) {
                File videoPath = Utils.getVideoPath(arrBCCEntityModel.get(i));
                if (!videoPath.exists()) {
                    fileExist = false;
                    downloadedFileNo++;
                    // Passing this registers the fragment as the task's callback for success or
                    // failure.
                    DownloadTask downloadTask = new DownloadTask(context, arrBCCEntityModel.get(i), this);
                    downloadTask.execute(arrBCCEntityModel.get(i).getUrl());
                }
            }
            // When every file was already present no callback will arrive, so the dialog is closed
            // here.
            if (fileExist && progressDialogDownload != null && progressDialogDownload.isShowing())
                progressDialogDownload.dismiss();
        }
    }

    /**
     * Reads each data row, skipping index 0, which is the header row kept by
     * insertSearchResultsIntoTable. Column 0 holds the id TextView and column 2 the count
     * EditText. The payload looks like {"table_id":"TB02","data":[{user_name, video_id,
     * no_prsn_view}...]}. Any exception is caught and ends the submit with no message.
     */
    private void getDataFromTable() {
        try {
            boolean isValidData = false;
            JSONObject object = new JSONObject();
            TableLayout table_labour_details = getView().findViewById(R.id.table_labour_details);
            object.put("table_id", "TB02");
            JSONArray array = new JSONArray();
            for (int i = 1; i < table_labour_details.getChildCount(); i++) {

                TableRow row = (TableRow) table_labour_details.getChildAt(i);
                JSONObject objInner = new JSONObject();
                EditText edtView = (EditText) row.getChildAt(2);
                // Blank counts and an exact "0" are skipped. For example, counts "", "3" and "0"
                // produce a single data entry with no_prsn_view "3", while "00" would still be
                // included.
                if (!(edtView.getText().toString().trim().equalsIgnoreCase("")) && !(edtView.getText().toString().trim().equalsIgnoreCase("0"))) {
                    isValidData = true;
                    objInner.put("user_name", Utils.getUserName(context));
                    objInner.put("video_id", ((TextView) row.getChildAt(0)).getText().toString());
                    objInner.put("no_prsn_view", ((EditText) row.getChildAt(2)).getText().toString());
                    array.put(objInner);
                }
            }
            object.put("data", array);
            // If no row qualified, nothing is sent or stored and the user is asked for valid data.
            if (isValidData) {
                // Posts at once when online; otherwise the payload goes straight to the offline
                // queue.
                if (new NetworkAndGPS(context).isNetworkAvailable()) {
                    getBCCResponse(object);
                } else
                    insertDataToOfflineTable(object);
            } else
                Utils.showSnackBar(inter.getCoordinatorLayout(), "Please enter some valid data..", "OK", context, true);

        } catch (Exception e) {
        }
    }


    /**
     * Posts the payload to BCC_SUBMIT_URL and compares the plain-text reply with the
     * success_response and failure_response strings. A success reply shows a confirmation and
     * navigates back. A failure reply, an unreadable body, a null body or a network failure queues
     * the payload offline. A reply that matches neither string only dismisses the dialog.
     */
    private void getBCCResponse(final JSONObject bodyDATA) {

        ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();

        RequestBody header = RequestBody.create(MediaType.parse("application/json"), bodyDATA.toString());
        Call<ResponseBody> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, false).create(ApiInterface.class).callBccDataUploadApi(Constants.BCC_SUBMIT_URL, header);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response != null && response.body() != null) {
                    try {
                        // The ResponseBody can be read only once, so the text is kept in reply for
                        // both comparisons.
                        String reply = response.body().string();
                        if (reply.equalsIgnoreCase(getString(R.string.success_response))) {
                            Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.data_submitted_successfully), getString(R.string.ok), context, true);
                            inter.goBack();
                        } else if (reply.equalsIgnoreCase(getString(R.string.failure_response))) {
                            call.cancel();
                            insertDataToOfflineTable(bodyDATA);
                        }
                    } catch (Exception e) {
                        call.cancel();
                        insertDataToOfflineTable(bodyDATA);
                    }
                } else {
                    call.cancel();
                    insertDataToOfflineTable(bodyDATA);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                call.cancel();
                insertDataToOfflineTable(bodyDATA);
                // A network failure shows this retry snackbar as well as the submission-failed
                // snackbar posted when the offline insert completes.
                showSnackBar();
            }
        });
    }


    @SuppressLint("StaticFieldLeak")
    private void insertDataToOfflineTable(final JSONObject data) {

        // Stores the target URL, the trimmed JSON text, a NOT_SUBMITTED status and the upload type
        // "BCC" in the offline database on a background thread.
        new AsyncTask<Context, Void, Void>() {

            @Override
            protected Void doInBackground(Context... params) {

                OfflineDataSyncEntity offlineDataSyncEntity = new OfflineDataSyncEntity();
                offlineDataSyncEntity.setUrl(Constants.BCC_SUBMIT_URL);
                offlineDataSyncEntity.setData(data.toString().trim());
                offlineDataSyncEntity.setStatus(Constants.NOT_SUBMITTED);
                offlineDataSyncEntity.setUpload_type("BCC");


                OfflineDatabase db = OfflineDatabase.getOfflineDatabase(params[0]);
                db.offlineDataSyncDao().insertToOffline(offlineDataSyncEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the row is saved, so the message appears only once
                // the payload is stored.
                Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.submission_failed), getString(R.string.ok), context, false);
                inter.goBack();
            }
        }.execute(context);
    }

    /**
     * The snackbar stays until OK is pressed, and OK also navigates back, so a failed sync leaves
     * this screen. The HTML font tag makes the message text white.
     */
    private void showSnackBar() {
        final Snackbar snackbar = Snackbar.make(inter.getCoordinatorLayout(), Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.try_again_message) + "</font>"), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                inter.goBack();
            }
        });
        snackbar.show();
    }


    // BCC entries passed in the fragment arguments
    private ArrayList<BCCEntity> getBccEntityData() {
        // Expects an ArrayList stored under "bccData"; if no arguments were set, getArguments()
        // returns null and this call throws.
        return (ArrayList<BCCEntity>) getArguments().getSerializable("bccData");
    }

    //<editor-fold desc="Set BCC list">
    private void insertSearchResultsIntoTable(ArrayList<BCCEntity> arrBccEntry) {
        // Row 0 of this layout is the header, which is kept; all later rows are rebuilt from
        // arrBccEntry.
        TableLayout table_labour_details = getView().findViewById(R.id.table_labour_details);
        int childCount = table_labour_details.getChildCount();

        // With an empty list the method returns without touching the table, so the previous rows
        // remain.
        if (arrBccEntry.size() > 0) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // Each of the four cells starts at a quarter of the screen width with weight 1; on a
            // 1080 px wide screen that is 270 px. One LayoutParams object is shared by every cell.
            int TEXTVIEW_WIDTH = metrics.widthPixels / 4;

            TableRow.LayoutParams row_params = new TableRow.LayoutParams(TEXTVIEW_WIDTH, TableRow.LayoutParams.MATCH_PARENT, 1);
            row_params.setMargins(1, 1, 1, 1);

            // Removes rows from the end down to index 1 so the remaining indexes stay valid; with
            // 4 children it removes indexes 3, 2 and 1.
            for (int i = childCount; i > 1; i--) {
                table_labour_details.removeViewAt(i - 1);
            }

            for (int i = 0; i < arrBccEntry.size(); i++) {

                //Create Table Row
                TableRow row = new TableRow(context);
                row.setBackgroundColor(context.getResources().getColor(R.color.white));

                //Create Table Data
                TextView textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(arrBccEntry.get(i).getId());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                //Create Table Data
                TextView textview1 = new TextView(context);
                textview1.setLayoutParams(row_params);
                textview1.setGravity(Gravity.CENTER);
                textview1.setPadding((int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2));
                textview1.setText(arrBccEntry.get(i).getDesc());
                textview1.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview1);

                //Create Table EditText
                EditText editText = new EditText(context);
                editText.setLayoutParams(row_params);
                editText.setGravity(Gravity.CENTER);
                editText.setPadding((int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2));
                editText.setBackground(getResources().getDrawable(R.drawable.edittext_selector));
                // Numeric input limits the count field to digits, which is the value
                // getDataFromTable sends.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                row.addView(editText);

                //Create Table ImageView
                AppCompatImageView button = new AppCompatImageView(context);
                button.setLayoutParams(row_params);
                // The tag carries the entry id, which the click handler uses as the video file
                // name.
                button.setTag(arrBccEntry.get(i).getId());
                button.setPadding((int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2),
                        (int) context.getResources().getDimension(R.dimen.padding2));
                button.setBackgroundResource(R.drawable.bcc_video_view);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file is looked up as <id>.mp4 inside APP_FOLDER on external storage,
                        // built from the view's tag.
                        File videoFile = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.APP_FOLDER + File.separator + view.getTag() + ".mp4");
                        Uri fileUri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videoFile);
                        } else {
                            fileUri = Uri.fromFile(videoFile);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "video/*");
                        // Lets the chosen player read the content URI without holding storage
                        // permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
                row.addView(button);
                table_labour_details.addView(row);
            }
        }
    }
//</editor-fold>


    @Override
    public void getDownloadSuccess() {

        // Counts a successful download; the dialog closes when the count reaches the number of
        // downloads started.
        fileCount++;

        if (fileCount == downloadedFileNo && progressDialogDownload != null && progressDialogDownload.isShowing())
            progressDialogDownload.dismiss();
    }

    @Override
    public void getDownloadSFailure() {

        // A failed download is counted the same way, so the dialog still closes when some
        // downloads fail.
        fileCount++;

        if (fileCount == downloadedFileNo && progressDialogDownload != null && progressDialogDownload.isShowing())
            progressDialogDownload.dismiss();
    }
}
