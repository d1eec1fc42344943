/*
 * Lets the user change the village planned for one date. When the view is created, the date field
 * is set to today and that month's plans are fetched from the server: changePlan, then
 * getPlanningdata, then setPlanData. setPlanData maps each day to its plan titles and records the
 * transaction id and village of the plan covering the picked date. At the same time a chain of
 * background Room reads fills the state, district, block, GP and village spinners in turn, and
 * picking a village sets villageCode. Submitting validates, posts a JSON change request, and on
 * any non-success queues it in the offline sync table before going back.
 */
package com.raldarel.modulePlanningCal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldarel.LoginActivity;
import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;
import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;
import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;
import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;
import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.modulePlanningCal.model.PlanningDataModel;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.SelectDateFragment;
import com.raldarel.utility.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPlanningFrag extends Fragment {
    /**
     * Set in onAttach and used for dialogs, adapters and database access for the fragment's whole
     * life.
     */
    private Context context;
    /**
     * The host activity seen through HomeInter; it supplies the coordinator layout for snackbars
     * and goBack to leave this screen.
     */
    private HomeInter inter;
    /**
     * villageCode is written only by the village spinner's selection listener. trnsId and
     * previousVCode are reset and then filled by setPlanData; prepareDataAndSendToServer sends all
     * three.
     */
    private String villageCode,trnsId,previousVCode;
    /**
     * One key per calendar day at local midnight, as parsed from "yyyy-MM-dd"; the value holds the
     * titles of every plan covering that day, joined by " , ".
     */
    private HashMap<Date,String> hashPlanData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
        // The cast throws ClassCastException when the host activity does not implement HomeInter,
        // so any activity hosting this screen must implement it.
        this.inter= (HomeInter) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_edit_plan,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the cascading spinner loads. Each level's selection listener loads the next
        // level, down to the village that sets villageCode.
        setStateSpinner();
        Utils.setDrawableForBackwardCompatibility(context, getDatePicker(), R.drawable.calendar, 0, 0, 0);
        // calendar class's instance and get current date , month and year from calendar
        final Calendar c = Calendar.getInstance();
        final int  year = c.get(Calendar.YEAR);
        final int  month = c.get(Calendar.MONTH);
        final int  day = c.get(Calendar.DAY_OF_MONTH);
        // The date is formatted as "d-M-yyyy" and split back into ints. For 5 March 2024 that is
        // "5-3-2024", giving currentDD 5, currentMM 3 and currentYY 2024.
        final String curentDate = day + "-" + (month + 1) + "-" + year;
        final String[] strCDate = curentDate.split("-");
        final int currentDD = Integer.parseInt(strCDate[0]);
        final int currentMM = Integer.parseInt(strCDate[1]);
        final int currentYY = Integer.parseInt(strCDate[2]);
        // The field shows year-month-day without zero padding, e.g. "2024-3-5". SimpleDateFormat's
        // "yyyy-MM-dd" still parses this, because numeric pattern widths are not enforced when
        // parsing.
        getDatePicker().setText(currentYY+"-"+currentMM+"-"+currentDD);
        // Must run after the date text is set, because changePlan reads the month to load from
        // that text.
        changePlan();

        getDatePicker().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ValidFragment")
            @Override
            public void onClick(View v) {
                // The month is passed zero-based, hence the minus one. The date handed over is the
                // one captured when the view was created, not the date currently shown in the
                // field. The fragment itself is passed in as well.
                final DialogFragment newFragment = new SelectDateFragment(v, currentDD, currentMM - 1,currentYY,EditPlanningFrag.this);
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        Button btnSubmit= view.findViewById(R.id.btnsubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareDataAndSendToServer();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only menu_main's items are shown
        // for this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // Only the logout item is handled here; every other item goes to the default handling.
            case R.id.menu_common_logout:
                logout();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Shows a confirmation that cannot be dismissed by back or an outside touch. Yes opens
     * LoginActivity and finishes the host activity; No only closes the dialog. Nothing stored is
     * cleared here.
     */
    private void logout() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.are_you_sure));
        builder.setCancelable(false);
        // Set Cancel Button
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        // Set Exit Button
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent logout = new Intent(context, LoginActivity.class);
                startActivity(logout);
                getActivity().finish();
            }
        });
        // Create the Alert dialog
        AlertDialog dialog = builder.create();
        // Show the Alert Dialog box
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds {"table_id":"TB30","data":[{trns_id, trns_dt, plan_vill, rltd_chng}]} and sends it
     * once isValidate returns an empty string. When validation fails, isValidate runs again to get
     * the message shown in the snackbar. Any exception thrown here ends the method without a
     * message.
     */
    private void prepareDataAndSendToServer() {
        try {
            if (isValidate().isEmpty()) {
                JSONObject object = new JSONObject();
                object.put("table_id", "TB30");
                JSONArray array = new JSONArray();
                JSONObject innerObj = new JSONObject();
                // trnsId and previousVCode come from the plan setPlanData found for the picked
                // date. They are null until the month's plan has loaded, or with no plan that day.
                innerObj.put("trns_id", trnsId);
                // The raw field text is sent, so the date goes out unpadded, e.g. "2024-3-5".
                innerObj.put("trns_dt", getDatePicker().getText().toString());
                innerObj.put("plan_vill",previousVCode);
                AppCompatCheckBox checkAbsent = getView().findViewById(R.id.checkAbsent);
                // A checked absent box sends an empty rltd_chng in place of the chosen village.
                // Validation still requires a village to be selected first.
                if (checkAbsent.isChecked()) {
                    innerObj.put("rltd_chng", "");
                } else {
                    innerObj.put("rltd_chng", villageCode);
                }
                array.put(innerObj);
                object.put("data", array);
                sendPlanningDataToServer(object);
            } else {
                Utils.showSnackBar(inter.getCoordinatorLayout(), isValidate(), "OK", context, true);
            }
        }catch (Exception e){}
    }

    /**
     * r.nextInt(90) gives 0 to 89, so the result lies in 10 to 99 inclusive; e.g. a draw of 0
     * returns 10.
     */
    private int getRandomNumber(){
        Random r = new Random();
        int Low = 10;
        int High = 100;
        return r.nextInt(High-Low) + Low;
    }

    /**
     * Posts the JSON through callLoginDataApi to BCC_SUBMIT_URL. Both callbacks dismiss the
     * progress dialog before anything else. A success goes back at once; an error reply, a missing
     * body or a transport failure hands the same payload to insertDataToOfflineTable, which goes
     * back once the row is stored.
     */
    private void sendPlanningDataToServer(final JSONObject bodyDATA) {
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyDATA.toString());
        Call<CommonResponseModel> call;
        call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callLoginDataApi(Constants.BCC_SUBMIT_URL, body);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, final Response<CommonResponseModel> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Success code "1" confirms and goes back. Any other code, or no body, queues the
                // payload offline.
                if (response != null && response.body() != null && response.body().getSuccessCode().equalsIgnoreCase("1")) {
                    // The screen was left while waiting: there is nothing to tell or leave.
                    if (getView() == null) return;
                    Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.data_submitted_successfully), getString(R.string.ok), context, true);
                    call.cancel();
                    inter.goBack();
                } else {
                    // This snackbar is followed by a second one from insertDataToOfflineTable's
                    // onPostExecute once the row is written.
                    Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", context.getString(R.string.ok), context, true);
                    call.cancel();
                    insertDataToOfflineTable(bodyDATA);
                }
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", context.getString(R.string.ok), context, true);
                call.cancel();
                insertDataToOfflineTable(bodyDATA);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void insertDataToOfflineTable(final JSONObject data) {
        new AsyncTask<Context,Void,Void>(){

            @Override
            protected Void doInBackground(Context... params) {
                OfflineDataSyncEntity offlineDataSyncEntity=new OfflineDataSyncEntity();
                offlineDataSyncEntity.setUrl(Constants.BCC_SUBMIT_URL);
                offlineDataSyncEntity.setData(data.toString().trim());
                offlineDataSyncEntity.setStatus(Constants.NOT_SUBMITTED);
                offlineDataSyncEntity.setUpload_type("Change Plan");
                // The context comes from execute(context) below, as params[0].
                OfflineDatabase db= OfflineDatabase.getOfflineDatabase(params[0]);
                db.offlineDataSyncDao().insertToOffline(offlineDataSyncEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The row is stored; a screen left meanwhile has nothing to tell or leave.
                if (getView() == null) return;
                // The final argument differs from the earlier snackbars (false here, true there);
                // its effect lies inside Utils.
                Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.submission_failed), getString(R.string.ok), context, false);
                inter.goBack();
            }
        }.execute(context);
    }

    /**
     * Shows an indefinite snackbar with white text, using HTML font markup. It stays until OK is
     * tapped, and OK dismisses it and leaves the screen. Plan-loading failures use it, so a failed
     * load does not leave the user on a screen without plan data.
     */
    private void showSnackBar() {
        final Snackbar snackbar = Snackbar.make(inter.getCoordinatorLayout(), Html.fromHtml("<font color=\"#ffffff\">"+getString(R.string.try_again_message)+"</font>"), Snackbar.LENGTH_INDEFINITE);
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

    /**
     * Returns an error message, or an empty string when the input is valid. The village is checked
     * before the plan text. For example, with a village chosen and the plan field holding only
     * spaces, the result is "Change plan data". setPlanData fills that field from hashPlanData,
     * and setText(null) leaves it empty when no plan covers the picked date.
     */
    private String isValidate() {
        return (villageCode == null || villageCode.isEmpty()) ? "Select village" : (getEdtPlan().getText().toString().trim().isEmpty() ? "Change plan data" : "");
    }

    /**
     * These getters look the view up again on each call and go through getView(). They throw
     * NullPointerException once the view is destroyed, which is why the async callbacks check
     * getView() first.
     */
    private Spinner getStateSpinner(){
        return getView().findViewById(R.id.spnSt);
    }
    private Spinner getDistSpinner(){
        return getView().findViewById(R.id.spnDist);
    }
    private Spinner getBlockSpinner(){
        return getView().findViewById(R.id.spnBk);
    }
    private Spinner getGPSpinner(){
        return getView().findViewById(R.id.spnGP);
    }
    private Spinner getVillSpinner(){
        return getView().findViewById(R.id.spnVill);
    }
    private TextView getDatePicker() {
        return getView().findViewById(R.id.datePicker);
    }
    private EditText getEdtPlan() {
        return getView().findViewById(R.id.edtPlannedVill);
    }

    /**
     * Reads every state on a background thread, then shows their names. A selected position
     * indexes the same list to get the state code. Setting a non-empty adapter makes the spinner
     * select item 0 and report it, so the whole chain fills down to the first village without user
     * input. An empty list selects nothing and the chain stops.
     */
    @SuppressLint("StaticFieldLeak")
    private void setStateSpinner(){

        new AsyncTask<Context, List<StateEntity>, List<StateEntity>>(){

            @Override
            protected List<StateEntity> doInBackground(Context... params) {
                return AppDatabase.getAppDatabase(params[0]).stateDao().getAllStateData();
            }

            @Override
            protected void onPostExecute(final List<StateEntity> stateEntities) {
                super.onPostExecute(stateEntities);
                // The screen was left while the lists loaded: there are no spinners to fill.
                if (getView() == null) return;
                String[] strState= new String[stateEntities.size()];
                for(int i=0;i<stateEntities.size();i++){
                    strState[i]=stateEntities.get(i).getSt_name();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (context, android.R.layout.simple_spinner_item,strState);
                adapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                getStateSpinner().setAdapter(adapter);
                getStateSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                       String stateCode= stateEntities.get(position).getSt_code();
                       setDistrictSpinner(stateCode);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }.execute(context);

    }

    /**
     * Posts {"user", "monthYr", "tableId":"TB10"} to PLANNING_CALENDER_URL. A success code of "1",
     * after trimming, passes the plan list to setPlanData. Every other outcome shows the try-again
     * snackbar, whose OK leaves the screen.
     */
    private void getPlanningdata(final String monthYr) {
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        final JSONObject object = new JSONObject();
        try {
            // A failure while building the JSON is ignored, and the request is still sent with
            // whatever fields were put.
            object.put("user", Utils.getUserName(context));
            object.put("monthYr", monthYr);
            object.put("tableId", "TB10");
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        Call<CommonResponseModel> call;
        call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callItemListSyncApi(Constants.PLANNING_CALENDER_URL, body);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The screen was left while waiting: there is nothing to fill or tell.
                if (getView() == null) return;
                if (response != null && response.body() != null) {
                    if(response.body().getSuccessCode().trim().equalsIgnoreCase("1")){
                        CommonResponseModel model=response.body();
                        // monthYr is passed along but setPlanData does not use it; it reads the
                        // picked date straight from the field.
                        setPlanData(model.getPlanningDataModels(),monthYr);
                    }else {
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
                // Placed after the dialog is dismissed and the call cancelled, so both happen even
                // when the view is already gone.
                if (getView() == null) return;
                showSnackBar();
            }
        });
    }

    /**
     * Rebuilds hashPlanData from scratch and clears trnsId and previousVCode before scanning, so
     * values from an earlier month never survive a reload. All entries share one try block: a
     * parse failure on one plan leaves that plan and every later one out of the map. Finally the
     * plan field is filled with the titles for the picked date.
     */
    private void setPlanData(ArrayList<PlanningDataModel> arrPlanning,String monthYr){

         hashPlanData=new HashMap<>();
         trnsId=previousVCode=null;
        try {
            for(int i=0;i<arrPlanning.size();i++){
                PlanningDataModel planningDataModel=arrPlanning.get(i);
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = formatter.parse(planningDataModel.getStartDate());
                Date endDate = formatter.parse(planningDataModel.getEndDate());
                // The plan whose range holds the picked date is the one a submission changes.
                Date pickedDate = formatter.parse(getDatePicker().getText().toString());
                // Both ends count as inside the range. When several plans cover the date, the last
                // one in the list sets trnsId and previousVCode.
                if (!pickedDate.before(startDate) && !pickedDate.after(endDate)) {
                    trnsId=planningDataModel.getTrnsId();
                    previousVCode=planningDataModel.getvCode();
                }
                // Every day from start to end inclusive gets an entry, e.g. 2024-03-05 to
                // 2024-03-07 gives three keys. Days are stepped by the calendar, not by 24 h, so
                // every key stays at local midnight across a daylight-saving change.
                long endTime =endDate.getTime() ;
                long curTime = startDate.getTime();
                Calendar day = Calendar.getInstance();
                day.setTime(startDate);
                while (curTime <= endTime) {
                    // Date equality compares milliseconds, so a day matches only when both values
                    // sit at the same local midnight. Two plans on 2024-03-05 titled "A" then "B"
                    // leave "A , B" as that day's value.
                    if(hashPlanData.containsKey(new Date(curTime))){
                       String plan= hashPlanData.get(new Date(curTime));
                        hashPlanData.put(new Date(curTime),plan+" , "+planningDataModel.getTitle());
                    }else {
                        hashPlanData.put(new Date(curTime),planningDataModel.getTitle());
                    }
                    day.add(Calendar.DATE, 1);
                    curTime = day.getTimeInMillis();
                }
            }
        }catch (Exception e){
        }
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The picked date is parsed with the same pattern as the keys, so the lookup matches a
            // stored midnight key. With no entry for that day, get returns null and the field ends
            // up empty.
            Date startDate = formatter.parse(getDatePicker().getText().toString());
            getEdtPlan().setText(hashPlanData.get(startDate));
        }catch (Exception e){}
    }

    /**
     * Loads the districts of the given state code in the background and replaces the district
     * spinner's adapter. Selecting a district loads its blocks. An empty result leaves the lower
     * spinners and villageCode as they were.
     */
    @SuppressLint("StaticFieldLeak")
    private void setDistrictSpinner(final String stCode){

        new AsyncTask<Context, List<DistrictEntity>, List<DistrictEntity>>(){

            @Override
            protected List<DistrictEntity> doInBackground(Context... params) {
                return AppDatabase.getAppDatabase(params[0]).districtDao().getDistricts(stCode);
            }

            @Override
            protected void onPostExecute(final List<DistrictEntity> districtEntities) {
                super.onPostExecute(districtEntities);
                if (getView() == null) return;
                String[] strDistrict= new String[districtEntities.size()];
                for(int i=0;i<districtEntities.size();i++){
                    strDistrict[i]=districtEntities.get(i).getDt_name();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (context, android.R.layout.simple_spinner_item,strDistrict);
                adapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                getDistSpinner().setAdapter(adapter);
                getDistSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String dtCode=districtEntities.get(position).getDt_code();
                        setBlockSpinner(dtCode);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }.execute(context);

    }

    /**
     * Loads the blocks of the given district code in the background. Selecting a block loads its
     * GPs; an empty result ends the chain at this level.
     */
    @SuppressLint("StaticFieldLeak")
    private void setBlockSpinner(final String distCode){

        new AsyncTask<Context, List<BlockEntity>, List<BlockEntity>>(){

            @Override
            protected List<BlockEntity> doInBackground(Context... params) {
                return AppDatabase.getAppDatabase(params[0]).blockDao().getBlocks(distCode);
            }

            @Override
            protected void onPostExecute(final List<BlockEntity> blockEntityList) {
                super.onPostExecute(blockEntityList);
                if (getView() == null) return;
                String[] blockData= new String[blockEntityList.size()];
                for(int i=0;i<blockEntityList.size();i++){
                    blockData[i]=blockEntityList.get(i).getBlock_name();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (context, android.R.layout.simple_spinner_item,blockData);
                adapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                getBlockSpinner().setAdapter(adapter);
                getBlockSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String blockCode=blockEntityList.get(position).getBlock_code();
                        setGPSpinner(blockCode);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }.execute(context);

    }

    /**
     * Loads the GPs of the given block code in the background. Selecting a GP loads its villages;
     * an empty result ends the chain here.
     */
    @SuppressLint("StaticFieldLeak")
    private void setGPSpinner(final String blockCode){

        new AsyncTask<Context, List<GpEntity>, List<GpEntity>>(){

            @Override
            protected List<GpEntity> doInBackground(Context... params) {
                return AppDatabase.getAppDatabase(params[0]).gpDao().getGPs(blockCode);
            }

            @Override
            protected void onPostExecute(final List<GpEntity> gpEntityList) {
                super.onPostExecute(gpEntityList);
                if (getView() == null) return;
                String[] gpData= new String[gpEntityList.size()];
                for(int i=0;i<gpEntityList.size();i++){
                    gpData[i]=gpEntityList.get(i).getGp_name();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (context, android.R.layout.simple_spinner_item,gpData);
                adapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                getGPSpinner().setAdapter(adapter);
                getGPSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String gpCode=gpEntityList.get(position).getGp_code();
                        setVillSpinner(gpCode);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }.execute(context);

    }

    /**
     * Loads the villages of the given GP code. Its listener is the only writer of villageCode, so
     * changing a higher level changes villageCode only once a new village list is shown and
     * selected.
     */
    @SuppressLint("StaticFieldLeak")
    private void setVillSpinner(final String gpCode){

        new AsyncTask<Context, List<VillageEntity>, List<VillageEntity>>(){

            @Override
            protected List<VillageEntity> doInBackground(Context... params) {
                return AppDatabase.getAppDatabase(params[0]).villageDao().getSelectedVillage(gpCode);
            }

            @Override
            protected void onPostExecute(final List<VillageEntity> villageEntityList) {
                super.onPostExecute(villageEntityList);
                if (getView() == null) return;
                String[] villData= new String[villageEntityList.size()];
                for(int i=0;i<villageEntityList.size();i++){
                    villData[i]=villageEntityList.get(i).getVillage_name();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (context, android.R.layout.simple_spinner_item,villData);
                adapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                getVillSpinner().setAdapter(adapter);
                getVillSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        villageCode=villageEntityList.get(position).getVillage_code();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }.execute(context);

    }

    /**
     * Reads the "plan_data" entry from the fragment arguments with an unchecked cast. It throws
     * NullPointerException when no arguments were set.
     */
    private HashMap<Date,String> getPlanData(){
        return (HashMap<Date,String>)getArguments().getSerializable("plan_data");
    }

    /**
     * Takes the first two parts of the field text, e.g. "2024-3-5" gives "2024-3", and reloads
     * that month's plans. It is public, so it can be called again after the date text changes. An
     * exception, such as text without two dash-separated parts, is ignored and no request is made.
     */
    public void changePlan(){
        try {
            String[] strdate=getDatePicker().getText().toString().split("-");
            getPlanningdata(strdate[0]+"-"+strdate[1]);
        }catch (Exception e){}
    }

    /**
     * Builds a new list on each call with the English month names in calendar order, so index 0 is
     * January and index 11 is December.
     */
    private ArrayList<String> getArrMonth(){
        ArrayList<String> monthList=new ArrayList<>();
        monthList.add("January");
        monthList.add("February");
        monthList.add("March");
        monthList.add("April");
        monthList.add("May");
        monthList.add("June");
        monthList.add("July");
        monthList.add("August");
        monthList.add("September");
        monthList.add("October");
        monthList.add("November");
        monthList.add("December");

        return monthList;
    }
}
