/*
 * Signs the user in against the server and prepares local lookup tables before opening
 * HomeActivity. On submit, the keyboard is hidden, both fields are checked for non-blank text,
 * network availability is tested, and a JSON body with the trimmed credentials is posted through
 * Retrofit. A success code of 1 stores the credentials, real name and user type in shared
 * preferences. It then replaces the state, district, block, GP and village tables with the
 * response lists, each in its own AsyncTask, and the village task starts HomeActivity when it
 * completes. Any other code shows the server message, and a null body or transport failure shows a
 * retry message.
 */
package com.raldarel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;
import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;
import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;
import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;
import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.NetworkAndGPS;
import com.raldarel.utility.Utils;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    static {
        // Runs once at class load, before any layout is inflated, so vector drawables from
        // resources load through the support library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Reset on every arrival here, including after logout. HomeActivity sets it back to true
        // once it is reached.
        Utils.setLogInInSharedPref(this, false);
        // The toolbar carries the same sync and logout icons as the home screen. Both are hidden
        // because neither applies before login.
        findViewById(R.id.iv_offline_sync).setVisibility(View.GONE);
        findViewById(R.id.iv_logout).setVisibility(View.GONE);
        // Installs the hide-keyboard touch listener over the whole layout, starting from its root.
        setupUI(findViewById(R.id.coordinatorLayout));
        Utils.setDrawableForBackwardCompatibility(this, getEditUserName(), R.drawable.username, 0, 0, 0);
        Utils.setDrawableForBackwardCompatibility(this, getEditPassword(), R.drawable.password, 0, 0, 0);
        getButtonSubmit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked button's window token, which belongs to the same window as the
                // input fields.
                hideKeyBoard(v);
                if (isValidate(getEditUserName(), getEditPassword())) {
                    NetworkAndGPS networkAndGPS = new NetworkAndGPS(LoginActivity.this);
                    // Without a network, a snackbar with a turn_on action is shown and no request
                    // is sent.
                    if (networkAndGPS.isNetworkAvailable()) {
                        getLoginResponse();
                    } else {
                        Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.no_data_connection_message), getString(R.string.turn_on), LoginActivity.this, false);
                    }
                }
            }
        });
    }

    //check for edittext validations
    private boolean isValidate(EditText edtUserName, EditText edtPassword) {
        // The username is checked first, so with both fields blank only the username error appears
        // and focus moves there. Whitespace-only text counts as blank because of trim().
        boolean isvalidate = false;
        if (TextUtils.isEmpty(edtUserName.getText().toString().trim())) {
            Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.user_name_blank_error), getString(R.string.ok), this, false);
            edtUserName.requestFocus();
        } else if (TextUtils.isEmpty(edtPassword.getText().toString().trim())) {
            Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.password_blank_error), getString(R.string.ok), this, false);
            edtPassword.requestFocus();
        } else {
            isvalidate = true;
        }
        return isvalidate;
    }

    public void getLoginResponse() {
        // The dialog stays up until onResponse or onFailure dismisses it, so the user cannot
        // resubmit while a request is in flight.
        final ProgressDialog progressDialog = Utils.processSnackbar(this, getString(R.string.please_wait));
        progressDialog.show();
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();
            // The user and pass keys carry the trimmed texts, e.g. " abc " is sent as "abc". The
            // same trimmed values are saved on success.
            jobj.put("user", getEditUserName().getText().toString().trim());
            jobj.put("pass", getEditPassword().getText().toString().trim());

        } catch (Exception ex) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jobj.toString());
        // enqueue runs the request asynchronously. Retrofit on Android delivers both callbacks on
        // the main thread, so the views and dialog can be touched there.
        Call<CommonResponseModel> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callLoginDataApi(Constants.LOGIN_URL, body);
        call.enqueue(new retrofit2.Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

        /* If response or its body is null */
                if (response == null || response.body() == null) {
                    call.cancel();
                    Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.try_again_message), getString(R.string.ok), LoginActivity.this, false);
                    return;
                } else {
                    // Success means a code of 1 after trimming, compared ignoring case. getMsg is
                    // stored as the user type on success but shown as the error text otherwise.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        Utils.setUserNameSharedPref(LoginActivity.this, getEditUserName().getText().toString().trim());
                        Utils.setPasswordSharedPref(LoginActivity.this, getEditPassword().getText().toString().trim());
                        Utils.setUserRealNameSharedPref(LoginActivity.this, response.body().getUserNm());
                        CommonResponseModel commonResponseModel = response.body();
                        Utils.setUserTypeSharedPref(LoginActivity.this, commonResponseModel.getMsg());
                        // Each table is written in its own AsyncTask. execute() queues them on
                        // AsyncTask's default serial executor, so they run in call order and the
                        // village insert finishes last.
                        insertDataToStateTable(commonResponseModel.getStateModel());
                        insertDataToDistTable(commonResponseModel.getDistrctModel());
                        insertDataToBkTable(commonResponseModel.getBlockModel());
                        insertDataToGPTable(commonResponseModel.getGpModel());
                        insertDataToVLTable(commonResponseModel.getVillModel());
                    } else {
                        Utils.showSnackBar(getCoordinatorLayout(), response.body().getMsg(), getString(android.R.string.ok), LoginActivity.this, false);
                    }


                }
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The failed call is cancelled before the retry message is shown. Pressing submit
                // again builds a fresh request.
                call.cancel();
                Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.try_again_message), getString(R.string.ok), LoginActivity.this, false);
            }
        });
    }

    //insert states in state database table
    @SuppressLint("StaticFieldLeak")
    private void insertDataToStateTable(ArrayList<StateEntity> stateModel) {

        // Copies the list into an array for the DAO, then deletes every stored state before
        // inserting. The table therefore holds exactly what this login returned, and an empty list
        // leaves it empty.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                AppDatabase appDatabase = AppDatabase.getAppDatabase(params[0]);
                StateEntity[] arr = new StateEntity[stateModel.size()];
                for (int i = 0; i < arr.length; i++)
                    arr[i] = stateModel.get(i);
                appDatabase.stateDao().deleteStateEntities();
                appDatabase.stateDao().insertStateData(arr);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(LoginActivity.this);
    }

    //insert district in  District database table
    @SuppressLint("StaticFieldLeak")
    private void insertDataToDistTable(ArrayList<DistrictEntity> districtModel) {

        // Same delete-then-insert replacement as the state table, applied to districts.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                AppDatabase appDatabase = AppDatabase.getAppDatabase(params[0]);
                DistrictEntity[] arr = new DistrictEntity[districtModel.size()];
                for (int i = 0; i < arr.length; i++)
                    arr[i] = districtModel.get(i);
                appDatabase.districtDao().deleteDistrictEntities();
                appDatabase.districtDao().insertAllDistricts(arr);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(LoginActivity.this);
    }

    //insert blocks in block database table
    @SuppressLint("StaticFieldLeak")
    private void insertDataToBkTable(ArrayList<BlockEntity> blockModel) {

        // Same delete-then-insert replacement, applied to blocks.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                AppDatabase appDatabase = AppDatabase.getAppDatabase(params[0]);
                BlockEntity[] arr = new BlockEntity[blockModel.size()];
                for (int i = 0; i < arr.length; i++)
                    arr[i] = blockModel.get(i);
                appDatabase.blockDao().deleteBlockEntities();
                appDatabase.blockDao().insertAllBlocks(arr);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(LoginActivity.this);
    }

    //insert GPs in GP database table
    @SuppressLint("StaticFieldLeak")
    private void insertDataToGPTable(ArrayList<GpEntity> gpModel) {

        // Same delete-then-insert replacement, applied to GPs.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                AppDatabase appDatabase = AppDatabase.getAppDatabase(params[0]);
                GpEntity[] arr = new GpEntity[gpModel.size()];
                for (int i = 0; i < arr.length; i++)
                    arr[i] = gpModel.get(i);
                appDatabase.gpDao().deleteGpEntities();
                appDatabase.gpDao().insertAllGPs(arr);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(LoginActivity.this);
    }

    //insert village in Village table, then open home screen
    @SuppressLint("StaticFieldLeak")
    private void insertDataToVLTable(ArrayList<VillageEntity> villageModel) {

        // Same delete-then-insert replacement for villages. Only this task's onPostExecute
        // continues the flow.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                AppDatabase appDatabase = AppDatabase.getAppDatabase(params[0]);
                VillageEntity[] arr = new VillageEntity[villageModel.size()];
                for (int i = 0; i < arr.length; i++)
                    arr[i] = villageModel.get(i);
                appDatabase.villageDao().deleteVillageEntities();
                appDatabase.villageDao().insertAllVillages(arr);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after the village rows are written. Because the earlier
                // tasks were queued ahead of this one on the serial executor, all five tables have
                // been replaced by then. finish() keeps Back on the home screen from returning
                // here.
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }.execute(LoginActivity.this);

    }

    private CoordinatorLayout getCoordinatorLayout() {
        return findViewById(R.id.coordinatorLayout);
    }

    /**
     * Walks the view tree recursively from the given root and gives every non-EditText view a
     * touch listener that hides the keyboard. Exceptions are printed and swallowed.
     */
    private void setupUI(View view) {
        try {
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Uses the touched view's own window token, so this does not depend on
                        // which view currently has focus.
                        hideKeyBoard(v);
                        // Returning false leaves the touch unconsumed, so buttons still receive
                        // their clicks.
                        return false;
                    }
                });
            }

            //If a layout container, iterate over children and seed recursion.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);

                    setupUI(innerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyBoard(View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looked up on each call rather than cached. Validation, the request body and the saved
     * credentials all read the field through this getter.
     */
    private EditText getEditUserName() {
        return findViewById(R.id.edtUserName);
    }

    private EditText getEditPassword() {
        return findViewById(R.id.edtPassword);
    }

    private Button getButtonSubmit() {
        return findViewById(R.id.submit);
    }
}
