/*
 * Lets the user replace their password on the server and in the app's shared preferences. On
 * submit, validate checks the fields and returns the first problem as text, or an empty string
 * when all pass; a problem is shown as a toast, otherwise changePassword runs. changePassword
 * posts the user name and trimmed new password as JSON, and keeps the new password locally only
 * when the reply's success code is "1". Every outcome dismisses the progress dialog and, while the
 * view still exists, shows a snackbar and calls goBack on the host activity.
 */
package com.raldarel.moduleLogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFrag extends Fragment {
    /**
     * Both are set in onAttach from the host activity, which must implement HomeInter; it supplies
     * the snackbar layout and back navigation.
     */
    private Context context;
    private HomeInter inter;
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The cast throws ClassCastException when the activity does not implement HomeInter.
        this.inter = (HomeInter) activity;
    }
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chamge_password_frag, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty result means every check passed; otherwise validate runs again to get
                // the same message for the toast.
                if (validate().equalsIgnoreCase("")) {
                    changePassword();
                } else {
                    Toast.makeText(context, validate(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void changePassword() {
        // Shown until one of the callbacks dismisses it, which happens on every outcome.
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        // Trimmed, as the checks and the login take it.
        final String newPassword = getNewPasss().getText().toString().trim();
        // Builds a body like {"table_id":"TB22","data":[{"user_name":<stored
        // name>,"user_pass":<new password>}]}, with one element in the array.
        JSONObject obj = new JSONObject();
        try {
            obj.put("table_id", "TB22");
            JSONArray array = new JSONArray();
            JSONObject odata = new JSONObject();
            odata.put("user_name", Utils.getUserName(context));
            odata.put("user_pass", newPassword);
            array.put(odata);
            obj.put("data", array);
        } catch (Exception e) {
        }

        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());

        ApiInterface apiInterface = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class);

        // The reply is parsed into CommonResponseModel, and only its success code is read.
        final Call<CommonResponseModel> call = apiInterface.callLoginDataApi(Constants.BCC_SUBMIT_URL, requestBody);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(final Call<CommonResponseModel> call, final Response<CommonResponseModel> response) {
                // Dismissed before anything else, so the dialog closes even when the view is gone
                // and the method returns early.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.body() != null) {
                    // Only the code "1" counts as success; any other code takes the failure
                    // snackbar.
                    if (response.body().getSuccessCode().equalsIgnoreCase("1")) {
                        Utils.setPasswordSharedPref(context, newPassword);
                        // Left while waiting: the new password is kept, and there is no screen to
                        // tell or leave.
                        if (getView() == null) return;
                        Utils.showSnackBar(inter.getCoordinatorLayout(), getString(R.string.data_submitted_successfully), getString(R.string.ok), context, true);
                        call.cancel();
                        // The failure paths below also call goBack, so this screen closes whatever
                        // the reply.
                        inter.goBack();
                    } else {
                        if (getView() == null) return;
                        Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", getString(R.string.ok), context, true);
                        call.cancel();
                        inter.goBack();
                    }
                } else {
                    if (getView() == null) return;
                    Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", getString(R.string.ok), context, true);
                    call.cancel();
                    inter.goBack();
                }
            }

            @Override
            public void onFailure(final Call<CommonResponseModel> call, final Throwable t) {
                // A network error or failed request takes the same path as a rejected reply.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (getView() == null) return;
                Utils.showSnackBar(inter.getCoordinatorLayout(), "Failure", getString(R.string.ok), context, true);
                call.cancel();
                inter.goBack();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty old, empty new, empty confirm, old
     * not accepted by Utils.isPassword, and new differing from confirm. Every field is trimmed
     * first, so a new value "abc " and a confirm value "abc" match and the result is an empty
     * string.
     */
    private String validate() {
        if (getOldPasss().getText().toString().trim().isEmpty()) {
            return "Enter old password";
        } else if (getNewPasss().getText().toString().trim().isEmpty()) {
            return "Enter new password";
        } else if (getConfirmPasss().getText().toString().trim().isEmpty()) {
            return "Enter CONFIRM password";
        } else if (!Utils.isPassword(context, getOldPasss().getText().toString().trim())) {
            return "Password did not match.";
        } else if (!getNewPasss().getText().toString().trim().equals(getConfirmPasss().getText().toString().trim())) {
            return "New and Confirm password did not match";
        } else {
            return "";
        }

    }

    /**
     * These getters call getView() and search it on each use, so they work only while the
     * fragment's view exists.
     */
    private EditText getOldPasss() {
        return getView().findViewById(R.id.oldPassword);
    }

    private EditText getNewPasss() {
        return getView().findViewById(R.id.newPassword);
    }

    private EditText getConfirmPasss() {
        return getView().findViewById(R.id.confirmPassword);
    }
}
