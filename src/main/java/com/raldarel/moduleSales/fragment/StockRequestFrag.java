/*
 * Lists the locally stored items in a table with a numeric entry per row, and submits the
 * non-empty, non-zero quantities as one stock request. When the view is created, the item list is
 * read from the app Room database on a background task and one row is built per item, tagged with
 * its item id. Submit walks those rows, builds a JSON payload holding a table id and a data array,
 * and posts it. If the post fails or the reply is not success, the same payload is saved to the
 * offline sync table with not-submitted status. Rows are read by position: table child 0 is
 * skipped, and cell 3 of each row must be the EditText.
 */
package com.raldarel.moduleSales.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StockRequestFrag extends Fragment {

    /**
     * The attached activity. It serves as the Room context, the view context and the user name
     * source.
     */
    private Context context;
    /**
     * The host activity as HomeInter. It supplies the snackbar anchor and goBack, which closes
     * this screen after any submit.
     */
    private HomeInter inter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        this.inter = (HomeInter) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_stock_request, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The load runs in the background. A submit tapped before it finishes sees only the header
        // row, so it finds no valid data and sends nothing.
        fetchDataFromItemListTable();

        TextView submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromTable();
            }
        });


    }

    /**
     * Collects the typed quantities into one request, or shows a hint if none qualify. Any
     * exception thrown inside the try ends the method with nothing sent.
     */
    private void getDataFromTable() {
        try {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The date is built as day-month-year without zero padding. It is then split and parsed
        // back into numbers, so day 7 of Calendar.MARCH gives "7-3-<year>".
        String currentDate = day + "-" + (month + 1) + "-" + year;


        String[] currentDDMMYYYYSplit = (currentDate).split("-");

            int currentDD = Integer.parseInt(currentDDMMYYYYSplit[0]);
            int currentMM = Integer.parseInt(currentDDMMYYYYSplit[1]);
            int currentYY = Integer.parseInt(currentDDMMYYYYSplit[2]);


            // Becomes true once any row has a usable quantity.
            boolean isValidData = false;


            JSONObject object = new JSONObject();
            TableLayout table_labour_details;

            table_labour_details = getView().findViewById(R.id.table_labour_details);

            object.put("table_id", "TB29");

            JSONArray array = new JSONArray();
            // Starts at 1 to skip the header row at index 0. Each later child must be a TableRow,
            // or the cast throws.
            for (int i = 1; i < table_labour_details.getChildCount(); i++) {
                TableRow row = (TableRow) table_labour_details.getChildAt(i);
                JSONObject objInner = new JSONObject();

                // Index 3 is the EditText that insertItemListIntoTable adds after the three text
                // cells.
                EditText edtView = (EditText) (row.getChildAt(3));



                // A row is skipped only if its trimmed text is empty or exactly "0". Values such
                // as "00" pass the check and are sent.
                if (!edtView.getText().toString().trim().equalsIgnoreCase("") && !edtView.getText().toString().trim().equalsIgnoreCase("0")) {
                    isValidData = true;

                    objInner.put("user_id", Utils.getUserName(context));
                    // The tag holds the item id set when the row was built, and it is sent as the
                    // category id.
                    objInner.put("itm_cat_id", row.getTag().toString());
                    // The quantity is sent as the typed string, not trimmed, even though the check
                    // above used the trimmed text.
                    objInner.put("rqst_qunty", ((EditText) (row.getChildAt(3))).getText().toString());
                    // Reordered to year-month-day without padding: the earlier example gives
                    // "<year>-3-7".
                    objInner.put("rqst_date", currentYY + "-" + currentMM + "-" + currentDD);

                    array.put(objInner);
                }
            }

            // The data array holds only the rows that qualified. Rows that were skipped leave no
            // entry.
            object.put("data", array);
            if (isValidData) {
                sendStockRequest(object);
            } else {
                // Nothing is sent, and the screen stays open so the user can enter values.
                Utils.showSnackBar(inter.getCoordinatorLayout(), "Please enter some valid data..", "OK", context, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any result other than success code "1" queues the same payload offline. Every path, success
     * or not, closes the screen through inter.goBack, unless it was left while waiting.
     */
    private void sendStockRequest(final JSONObject bodyDATA) {
        // Shown before the call and dismissed first in each callback, so it closes even when the
        // view check returns early.
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyDATA.toString());
        // Posts to the same submit URL that the offline entry records, so a later sync of a queued
        // entry targets the same endpoint.
        Call<CommonResponseModel> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callLoginDataApi(Constants.BCC_SUBMIT_URL, body);

        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(final Call<CommonResponseModel> call, Response<CommonResponseModel> response) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.body() != null) {
                    // Compared ignoring case but not trimmed, so only "1" in any case counts as
                    // success.
                    if (response.body().getSuccessCode().equalsIgnoreCase("1")) {
                        // The screen was left while waiting: there is nothing to tell or leave.
                        if (getView() == null) return;
                        Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.data_submitted_successfully), getString(R.string.ok), context, true);
                        call.cancel();
                        inter.goBack();
                    } else {
                        call.cancel();
                        // The payload is queued before the view check, so it is saved even if the
                        // user left the screen while waiting.
                        insertDataToOfflineTable(bodyDATA);
                        if (getView() == null) return;
                        Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", getString(R.string.ok), context, true);
                        inter.goBack();
                    }
                } else {
                    call.cancel();
                    insertDataToOfflineTable(bodyDATA);
                    if (getView() == null) return;
                    Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", getString(R.string.ok), context, true);
                    inter.goBack();
                }
            }

            @Override
            public void onFailure(final Call<CommonResponseModel> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                call.cancel();
                // The same queueing as a failure reply: a transport error also stores the payload
                // for later sync before the view check.
                insertDataToOfflineTable(bodyDATA);
                if (getView() == null) return;
                Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.submission_failed), getString(R.string.ok), context, true);
                inter.goBack();
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    private void insertDataToOfflineTable(final JSONObject data) {
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... param) {

                OfflineDataSyncEntity offlineDataSyncEntity = new OfflineDataSyncEntity();
                offlineDataSyncEntity.setUrl(Constants.BCC_SUBMIT_URL);
                offlineDataSyncEntity.setData(data.toString().trim());
                // The NOT_SUBMITTED status and the "Request Stock" upload type label the row for
                // the offline sync.
                offlineDataSyncEntity.setStatus(Constants.NOT_SUBMITTED);
                offlineDataSyncEntity.setUpload_type("Request Stock");

                // Runs in doInBackground because Room queries on the main thread are refused by
                // default.
                OfflineDatabase offlineDatabase = OfflineDatabase.getOfflineDatabase(param[0]);
                offlineDatabase.offlineDataSyncDao().insertToOffline(offlineDataSyncEntity);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(context);
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromItemListTable() {

        new AsyncTask<Context, List<ItemListEntity>, List<ItemListEntity>>() {
            private boolean hasItem;

            @Override
            protected List<ItemListEntity> doInBackground(Context... params) {
                AppDatabase db = AppDatabase.getAppDatabase(params[0]);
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

                // This cast requires the DAO to return an ArrayList instance; any other List type
                // throws ClassCastException here.
                ArrayList<ItemListEntity> arr = (ArrayList<ItemListEntity>) itemEntities;
                if (arr != null && arr.size() > 0) {
                    // With a null or empty list nothing is built, and the table keeps only its
                    // laid-out rows.
                    insertItemListIntoTable(arr);
                }

            }
        }.execute(context);
    }

    private void insertItemListIntoTable(final ArrayList<ItemListEntity> arrItemntity) {
        // Assumes the view still exists when the background load returns.
        TableLayout table_labour_details = getView().findViewById(R.id.table_labour_details);
        int childCount = table_labour_details.getChildCount();

        if (arrItemntity.size() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Each cell is a quarter of the screen width, for example 1080 / 4 = 270 px, with a
            // weight of 1 to share any extra width. One params object is shared by all cells.
            int TEXTVIEW_WIDTH = metrics.widthPixels/4;

            TableRow.LayoutParams row_params = new TableRow.LayoutParams(TEXTVIEW_WIDTH, TableRow.LayoutParams.MATCH_PARENT, 1);
            row_params.setMargins(1, 1, 1, 1);

            //remove if already existing item
            for (int i = childCount; i > 1; i--) {
                table_labour_details.removeViewAt(i - 1);
            }

            for (int i = 0; i < arrItemntity.size(); i++) {

                TableRow row = new TableRow(context);
                row.setBackgroundColor(context.getResources().getColor(R.color.white));
                // getDataFromTable reads this tag back as itm_cat_id, so every row built here must
                // carry one.
                row.setTag(arrItemntity.get(i).getItemId());

                TextView textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(arrItemntity.get(i).getItemName());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(arrItemntity.get(i).getItemDescription());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(arrItemntity.get(i).getQty());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                // The entry field must stay the fourth child of the row, because submit reads
                // getChildAt(3) and casts it to EditText.
                EditText editText = new EditText(context);
                editText.setLayoutParams(row_params);
                editText.setGravity(Gravity.CENTER);
                editText.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                editText.setBackground(getResources().getDrawable(R.drawable.edittext_selector));
                // Allows number input only. Submit still sends the text as it was typed.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                row.addView(editText);
                table_labour_details.addView(row);

            }
        }
    }

}
