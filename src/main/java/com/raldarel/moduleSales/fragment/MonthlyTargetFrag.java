/*
 * Shows one month's sales targets as a table. Tapping the month picker text opens a date dialog;
 * the chosen month is written into that text and sent as a JSON request, and a success reply
 * rebuilds the table rows from the returned list. The host activity must implement HomeInter,
 * which supplies the coordinator layout for the failure snackbar and the goBack step that leaves
 * the screen. The context and inter fields are set in onAttach and used by every later step. View
 * lookups go through getView, so they work only while the fragment's view exists.
 */
package com.raldarel.moduleSales.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.moduleSales.fragment.model.MonthlyTargetModel;
import com.raldarel.utility.Constants;
import com.raldarel.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonthlyTargetFrag extends Fragment {

    /**
     * The attached activity. It is used for dialogs, new views, resources and the user name lookup
     * in the request.
     */
    private Context context;
    /**
     * The same activity cast to HomeInter. onAttach throws ClassCastException if the host does not
     * implement it.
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
        // Passes false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_monthly_target, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is set here rather than earlier because getMonthPicker needs getView, which
        // is non-null only after onCreateView has returned.
        getMonthPicker().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens at day 1 of Calendar.MAY 2018 on every tap, whatever month was
                // picked before. Only the month and year it returns are used.
                DatePickerDialog monthDatePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month is zero-based, so it indexes getArrMonth directly:
                        // Calendar.MAY is 4, giving "May - 2018".
                        getMonthPicker().setText(getArrMonth().get(month) + " - " + year);
                        // The month key has no zero padding. Year 2018 with Calendar.MAY sends
                        // "2018-5".
                        getTargetdata(year + "-" + (month + 1));
                    }
                }, 2018, Calendar.MAY, 1) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                    }
                };

                monthDatePickerDialog.setTitle("Select Month");
                monthDatePickerDialog.show();
            }
        });
    }

    /**
     * Posts user, monthYr and a fixed table id as JSON to the planning URL. Retrofit delivers the
     * callbacks on the main thread, so they can touch views and dialogs directly.
     */
    private void getTargetdata(String monthYr) {

        // The dialog is created and shown before the call so it covers the whole wait. Each
        // callback path dismisses it.
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("user", Utils.getUserName(context));
            object.put("monthYr", monthYr);
            object.put("tableId", "TB11");

        } catch (Exception e) {
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        Call<CommonResponseModel> call = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class).callItemListSyncApi(Constants.PLANNING_CALENDER_URL, body);
        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(final Call<CommonResponseModel> call, Response<CommonResponseModel> response) {

                // Dismissing comes first so the dialog closes even when the view check below
                // returns early.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The screen was left while waiting: there is nothing to fill or tell.
                if (getView() == null) return;
                if (response != null && response.body() != null) {
                    // The code is trimmed and compared ignoring case, so " 1 " also counts as
                    // success. Any other code ends in the snackbar.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        CommonResponseModel model = response.body();
                        // Only a success reply touches the table. A failure leaves the rows of the
                        // previous month in place.
                        viewMonthTargetData(model.getMonthlyTargetModel());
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
            public void onFailure(final Call<CommonResponseModel> call, Throwable t) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On a transport failure the call is cancelled before the view check, so it is
                // cancelled even when the screen was left.
                call.cancel();
                if (getView() == null) return;

                showSnackBar();
            }
        });
    }


    /**
     * Shows an indefinite snackbar with white text through an HTML font tag. Its OK action
     * dismisses it and calls goBack, so each failure ends with the user leaving this screen
     * instead of retrying here.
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

    private TextView getMonthPicker() {
        // Returns the month text view. Called before onCreateView or after the view is destroyed,
        // getView is null and this throws.
        return getView().findViewById(R.id.monthPicker);
    }

    /**
     * Builds a new list on each call. Index 0 is January and index 11 is December, matching the
     * zero-based month that DatePickerDialog reports.
     */
    private ArrayList<String> getArrMonth() {

        ArrayList<String> monthList = new ArrayList<>();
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


    /**
     * Rebuilds the rows under the table's first child. The month shown before loses its rows
     * first, so an empty list leaves only the header.
     */
    private void viewMonthTargetData(ArrayList<MonthlyTargetModel> monthlyTargetModels) {

        // Found fresh on each call, so a rebuilt view is always the one filled.
        TableLayout table_labour_details = getView().findViewById(R.id.table_labour_details);
        int childCount = table_labour_details.getChildCount();

        //remove if already existing item
        for (int i = childCount; i > 1; i--) {
            table_labour_details.removeViewAt(i - 1);
        }

        if (monthlyTargetModels.size() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Each cell is given a quarter of the screen width, for example 1080 / 4 = 270 px. The
            // weight of 1 then shares the row width among the five cells.
            int TEXTVIEW_WIDTH = metrics.widthPixels/4;


            // One LayoutParams object is shared by every cell in every row, so changing it changes
            // them all.
            TableRow.LayoutParams row_params = new TableRow.LayoutParams(TEXTVIEW_WIDTH, TableRow.LayoutParams.MATCH_PARENT, 1);
            row_params.setMargins(1, 1, 1, 1);

            // Each model becomes one row of five cells in a fixed order: item name, category,
            // target, sold, remain. That order must match the header row kept at index 0.
            for (int i = 0; i < monthlyTargetModels.size(); i++) {

                TableRow row = new TableRow(context);
                row.setBackgroundColor(context.getResources().getColor(R.color.white));

                TextView textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(monthlyTargetModels.get(i).getItemNm());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(monthlyTargetModels.get(i).getCategory());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(monthlyTargetModels.get(i).getTarget());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(monthlyTargetModels.get(i).getSold());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                textview = new TextView(context);
                textview.setLayoutParams(row_params);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding((int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2), (int) context.getResources().getDimension(R.dimen.padding2));
                textview.setText(monthlyTargetModels.get(i).getRemain());
                textview.setBackgroundColor(context.getResources().getColor(R.color.white));
                row.addView(textview);

                // Rows are appended after the header in the order of the list.
                table_labour_details.addView(row);

            }
        }
    }

}
