/*
 * Loads the current month's changed plan entries and the AA list from the planning calendar
 * endpoint, then lets the user pick an AA and decide on each of that AA's entries. Picking an AA
 * rebuilds a table whose rows hold the date, the planned village, the changed village and a
 * Select/Approve/Deny spinner, with ids kept in view tags. Submit walks the same table by child
 * index, turns every row with a decision into JSON and posts it. The two lists are filled only by
 * a successful load, so the spinner and table exist only after it. Every failure path ends, once
 * the user presses OK, in inter.goBack().
 */
package com.raldarel.modulePlanningCal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.modulePlanningCal.model.AAData;
import com.raldarel.modulePlanningCal.model.ChangePlanDataModel;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.NetworkAndGPS;
import com.raldarel.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for approving or denying changed plan data per AA.
 */
public class ApprovePlanDataFrag extends Fragment{
    
    /**
     * Set in onAttach to the host activity and used for every view, adapter, dialog and resource
     * lookup.
     */
    private Context context;
    /**
     * The host activity cast to HomeInter, so a host that does not implement it fails here with
     * ClassCastException; it supplies goBack() and the coordinator layout for snackbars.
     */
    private HomeInter inter;
    /**
     * AA entries from the load response; their order gives the AA spinner its positions, and the
     * list stays null until the response succeeds.
     */
    private ArrayList<AAData> arrAAData;
    /**
     * All changed plan rows for the month, across every AA; each table rebuild filters this list
     * by AA code.
     */
    private ArrayList<ChangePlanDataModel> arrChangePlanData;
    
    @Override
    public void onAttach(Activity activity) {
        // Both fields are set here, before onViewCreated can start a request that reads them.
        super.onAttach(activity);
        context = activity;
        inter = (HomeInter) activity;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.frag_approve_plan, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The submit button is wired before the request starts, but it only finds data rows once
        // an AA has been chosen and the table filled.
        TextView tv_Submit = view.findViewById(R.id.submit);
        tv_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromTable();
            }
        });
        getPlanDataResponse();
        
    }
    
    private void getPlanDataResponse() {
        
        // Calendar.MONTH counts from zero, so the third month reads 2 and is written as 3; the
        // string is then split back into numbers, so monthYr becomes the year, a hyphen and the
        // unpadded month, such as "YYYY-3".
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        String viewingDate = String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year);
        
        String[] viewingDDMMYYYY = viewingDate.split("-");
        int viewingDD = Integer.parseInt(viewingDDMMYYYY[0]);
        final int viewingMM = Integer.parseInt(viewingDDMMYYYY[1]);
        final int viewingYY = Integer.parseInt(viewingDDMMYYYY[2]);
        
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        
        // The request names the user, the month and the table "TB30"; any JSONException from put
        // is ignored and the request is sent with whatever keys were added.
        JSONObject object = new JSONObject();
        try {
            object.put("user", Utils.getUserName(context));
            object.put("monthYr", viewingYY + "-" + viewingMM);
            object.put("tableId", "TB30");
        } catch (Exception e) {
        }
        
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        ApiInterface apiService = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class);
        Call<CommonResponseModel> call = apiService.callHamletDataApi(Constants.PLANNING_CALENDER_URL, body);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                // The progress dialog is closed before any other check, so it never stays up,
                // whatever the response.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The screen was left while waiting: there is nothing to fill or tell.
                if (getView() == null) return;
                if (response != null && response.body() != null) {
                    // Only a success code equal to "1", after trimming and ignoring case, counts
                    // as data; any other code, or a missing body, shows the "No data found."
                    // alert, which leaves the screen.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        CommonResponseModel model = response.body();
                        // Both lists are replaced together from the same response before the
                        // spinner is built, so the spinner and the table always read one
                        // consistent response.
                        arrAAData = model.getArrAAModel();
                        arrChangePlanData = model.getChangePlandataModel();
                        setAASpinner();
                    } else {
                        call.cancel();
                        showAlert();
                    }
                } else {
                    call.cancel();
                    showAlert();
                }
            }
            
            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                call.cancel();
                // The view check comes after dismissal and cancel, so a detached fragment still
                // closes its dialog but shows no alert.
                if (getView() == null) return;
                showAlert();
            }
        });
    }
    
    private void setAASpinner() {
        // Names are copied in list order, so spinner position i matches arrAAData index i; an
        // empty list gives an empty spinner and no table rows.
        String[] arrAA = new String[arrAAData.size()];
        for (int i = 0; i < arrAAData.size(); i++) {
            arrAA[i] = arrAAData.get(i).getAaName();
        }
        
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrAA);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spnAA = getSpnAA();
        spnAA.setAdapter(spinnerArrayAdapter);
        // With items present, the spinner reports its first selection once laid out, so the table
        // fills for the first AA without any tap.
        spnAA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String aaName = spnAA.getItemAtPosition(position).toString();
                // The code is found by comparing names while ignoring case, and the first match
                // wins, so duplicate names all resolve to the first AA's code; with no match the
                // code stays "" and only rows whose AA code is "" are shown.
                String aaCode = "";
                for (int i = 0; i < arrAAData.size(); i++) {
                    if (arrAAData.get(i).getAaName().equalsIgnoreCase(aaName)) {
                        aaCode = arrAAData.get(i).getAaCode();
                        break;
                    }
                }
                insertSearchResultsIntoTable(aaCode);
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
    private Spinner getSpnAA() {
        // Needs an attached view; it is only reached from the response callback after the
        // getView() check.
        return getView().findViewById(R.id.spnAA);
    }
    
    private void insertSearchResultsIntoTable(String aaCode) {
        TableLayout table_labour_details = getView().findViewById(R.id.table_labour_details);
        int childCount = table_labour_details.getChildCount();
        
        // Old rows are removed and new ones added only when the change list has entries; with an
        // empty list the table is left as it was.
        if (arrChangePlanData.size() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Each cell takes a quarter of the screen width for the four columns, so a
            // 1080-pixel-wide screen gives 270-pixel cells, with weight 1.0 sharing any leftover
            // space.
            int TEXTVIEW_WIDTH = metrics.widthPixels / 4;
            
            
            TableRow.LayoutParams row_params = new TableRow.LayoutParams(TEXTVIEW_WIDTH, TableRow.LayoutParams.MATCH_PARENT, 1.0f);
            row_params.setMargins(1, 1, 1, 1);
            
            
            // Keep the header row, remove all previous data rows
            for (int i = childCount; i > 1; i--) {
                table_labour_details.removeViewAt(i - 1);
            }
            
            for (int i = 0; i < arrChangePlanData.size(); i++) {
                // AA codes are compared ignoring case, so rows from every AA but the chosen one
                // are skipped.
                if (arrChangePlanData.get(i).getAaCode().equalsIgnoreCase(aaCode)) {
                    
                    TableRow row = new TableRow(context);
                    row.setBackgroundColor(context.getResources().getColor(R.color.white));
                    // The row tag carries the transaction id that getDataFromTable sends as
                    // trns_id.
                    row.setTag(arrChangePlanData.get(i).getTransId());
                    
                    TextView textview = new TextView(context);
                    textview.setLayoutParams(row_params);
                    textview.setGravity(Gravity.CENTER);
                    textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                    textview.setText(arrChangePlanData.get(i).getDate());
                    textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                    row.addView(textview);
                    
                    TextView textview1 = new TextView(context);
                    textview1.setLayoutParams(row_params);
                    textview1.setGravity(Gravity.CENTER);
                    textview1.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                    textview1.setText(arrChangePlanData.get(i).getPlanVillNm());
                    textview1.setBackgroundColor(context.getResources().getColor(R.color.white));
                    // The planned village code rides in this cell's tag and is sent as plan_vill.
                    textview1.setTag(arrChangePlanData.get(i).getPlanVillCode());
                    row.addView(textview1);
                    
                    TextView textview2 = new TextView(context);
                    textview2.setLayoutParams(row_params);
                    textview2.setGravity(Gravity.CENTER);
                    textview2.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                    textview2.setText(arrChangePlanData.get(i).getChangeVillName());
                    textview2.setBackgroundColor(context.getResources().getColor(R.color.white));
                    // The changed village code rides in this cell's tag and is sent as rltd_chng.
                    textview2.setTag(arrChangePlanData.get(i).getChangeVillCode());
                    row.addView(textview2);
                    
                    Spinner spinner = new Spinner(context);
                    spinner.setLayoutParams(row_params);
                    spinner.setGravity(Gravity.CENTER);
                    spinner.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                    
                    // Position 0, "Select", means no decision; the submit step treats 1 as approve
                    // and any other nonzero position as deny.
                    String[] arrPlanAction = new String[]{
                            "Select",
                            "Approve",
                            "Deny"
                    };
                    
                    ArrayAdapter<String> planActionAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, arrPlanAction);
                    spinner.setAdapter(planActionAdapter);
                    
                    row.addView(spinner);
                    
                    // Cells were added in the order date, planned village, changed village,
                    // spinner; getDataFromTable reads children 0 to 3 by these exact positions, so
                    // both methods must change together.
                    table_labour_details.addView(row);
                }
            }
        }
    }
    
    private void showAlert() {
        // Pressing OK closes the dialog and leaves the screen through inter.goBack().
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Information")
                .setContentText("No data found.")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        inter.goBack();
                    }
                })
                .show();
    }
    
    private void getDataFromTable() {
        try {
            // Becomes true once any row has a decision; with none, nothing is posted and the user
            // is asked for data instead.
            boolean isValidData = false;
            
            JSONObject object = new JSONObject(), objInner;
            TableLayout table_labour_details = getView().findViewById(R.id.table_labour_details);
            object.put("table_id", "TB30");
            JSONArray array = new JSONArray();
            TableRow row;
            Spinner spnApprove;
            String approveStatus;
            
            // Index 0 is the header row, so reading starts at 1; every later child is cast to
            // TableRow with its spinner at child 3, and any exception, such as a missing tag, ends
            // the method with nothing sent and no message.
            for (int i = 1; i < table_labour_details.getChildCount(); i++) {
                row = (TableRow) table_labour_details.getChildAt(i);
                objInner = new JSONObject();
                spnApprove = (Spinner) row.getChildAt(3);
                
                // Rows left on "Select" are left out of the array, so only decided rows reach the
                // server.
                if(spnApprove.getSelectedItemPosition() != 0){
                    isValidData = true;
                
                
                objInner.put("trns_id", row.getTag().toString());
                objInner.put("trns_dt", ((TextView) row.getChildAt(0)).getText().toString());
                objInner.put("plan_vill", ((TextView) row.getChildAt(1)).getTag().toString());
                objInner.put("rltd_chng", ((TextView) row.getChildAt(2)).getTag().toString());
                
                // Approve, position 1, sends "1"; Deny, position 2, sends "0".
                if (spnApprove.getSelectedItemPosition() == 1) {
                    approveStatus = "1";
                } else {
                    approveStatus = "0";
                }
                objInner.put("isapprove", approveStatus);
                array.put(objInner);
            }
            }
            // The key "data" is always set, even when no row qualifies; that case is caught just
            // below.
            object.put("data", array);
            
            if(isValidData){
                NetworkAndGPS netConnection = new NetworkAndGPS(context);
                // When no network is found, the method ends without sending and without any
                // message.
                if (netConnection.isNetworkAvailable()) {
                    submitApprovalPlanToServer(object);
                }
            }else {
                // Shown when every row is still on "Select", including when the table has only its
                // header.
                Utils.showSnackBar(inter.getCoordinatorLayout(), "Please enter some valid data..", "OK", context, true);
            }
        } catch (Exception e) {
        }
        
    }
    
    private void submitApprovalPlanToServer(JSONObject object) {
        // The same progress dialog pattern as the load, closed first in both callbacks.
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        ApiInterface apiService = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class);
        // The payload is posted to a different endpoint from the one the data was loaded from.
        Call<CommonResponseModel> call = apiService.callHamletDataApi(Constants.BCC_SUBMIT_URL, body);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (getView() == null) return;
                if (response != null && response.body() != null) {
                    // A success code of "1" shows the success message and leaves the screen;
                    // anything else shows the retry snackbar, whose OK also leaves.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.data_submitted_successfully), getString(R.string.ok), context, true);
                        inter.goBack();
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
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                call.cancel();
                // As in the load, the view check comes after dismissal so a left screen gets no
                // snackbar.
                if (getView() == null) return;
                showSnackBar();
            }
        });
    }
    
    /**
     * This function will show Something want wrong message.
     */
    private void showSnackBar() {
        // The message is wrapped in a white font tag and stays until OK is pressed, which
        // dismisses it and calls inter.goBack().
        final Snackbar snackbar = Snackbar.make(inter.getCoordinatorLayout(),
                Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + getString(R.string.try_again_message) + "</font>"), Snackbar.LENGTH_INDEFINITE);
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
}
