/*
 * Shows a month calendar of the current user's plans. Picking a month in the date dialog posts the
 * user, the year-month and a table id as JSON to the planning endpoint. On a success code,
 * setPlanData expands each returned plan day by day into hashPlanData and marks those days.
 * viewPlanData then moves the calendar to that month and installs a click listener that prints the
 * clicked day's titles. Failures show a snackbar whose OK goes back, and the edit menu item hands
 * hashPlanData to the host's edit-plan screen.
 */
package com.raldarel.modulePlanningCal;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.modulePlanningCal.model.PlanningDataModel;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.utility.Constants;
import com.raldarel.utility.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sun.bob.mcalendarview.MCalendarView;
import sun.bob.mcalendarview.listeners.OnDateClickListener;
import sun.bob.mcalendarview.vo.DateData;

public class PlanningCalenderFrag extends Fragment {
    private Context context;
    /**
     * Looked up again on every onResume and read by setPlanData and viewPlanData.
     */
    MCalendarView calendarView;
    private HomeInter inter;
    /**
     * Keys are local-midnight Dates parsed from yyyy-MM-dd and values are the plan titles joined
     * by " , ". The field stays null until the first successful load, so the edit menu item can
     * pass null.
     */
    private HashMap<Date, String> hashPlanData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The cast throws ClassCastException unless the host activity implements HomeInter, which
        // supplies the snackbar's layout, back navigation and the edit-plan screen.
        inter = (HomeInter) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_planning_cal, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The month picker listener is replaced on each resume rather than added, so one tap opens
        // one dialog.
        calendarView = getView().findViewById(R.id.calendar_exp);
        getMonthPicker().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on 1 May 2018. Only the chosen year and month are used.
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(context,
                        AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it indexes getArrMonth directly: June 2018
                        // arrives as 5 and shows "June - 2018".
                        getMonthPicker().setText(getArrMonth().get(monthOfYear) + " - " + year);
                        // The request uses a one-based month without zero padding: June 2018 is
                        // sent as "2018-6".
                        getPlanningdata(year + "-" + (monthOfYear + 1));
                    }
                }, 2018, Calendar.MAY, 1) {

                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                    }


                };
                mDatePickerDialog.setTitle("Select Month");

                mDatePickerDialog.show();


            }
        });


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once for each created view, unlike the click listener set in onResume.
        Utils.setDrawableForBackwardCompatibility(context, getMonthPicker(), R.drawable.calendar, 0, 0, 0);

    }

    private void getPlanningdata(final String monthYr) {
        // Both callbacks dismiss this dialog before checking the view, so it closes even if the
        // screen was left.
        final ProgressDialog progressDialog = Utils.processSnackbar(context, getString(R.string.please_wait));
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        // A failed put is swallowed and the request still goes out with whichever keys were added.
        try {
            jsonObject.put("user",Utils.getUserName(context));
            jsonObject.put("monthYr",monthYr);
            jsonObject.put("tableId","TB10");
        } catch (Exception ignored) {
        }

        RequestBody rBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiInterface apiService =
                RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class);
        // Retrofit runs the callback asynchronously, on the main thread on Android, so the
        // handlers may touch views.
        Call<CommonResponseModel> call = apiService.callItemListSyncApi(Constants.PLANNING_CALENDER_URL, rBody);

        call.enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The screen was left while waiting: there is nothing to fill or tell.
                if (getView() == null) return;
                if (response != null && response.body() != null) {

                    // Only a success code equal to "1" after trimming, in any case, fills the
                    // calendar; any other code shows the retry snackbar.
                    if (response.body().getSuccessCode().trim().equalsIgnoreCase("1")) {
                        CommonResponseModel commonResponseModel = response.body();

                        setPlanData(commonResponseModel.getPlanningDataModels(), monthYr);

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

                // The view check follows the dismissal so the dialog never outlives a failed call.
                call.cancel();
                if (getView() == null) return;
                showSnackBar();
            }
        });
    }

    private void showSnackBar() {
        // The message is shown in white and stays until OK is pressed; OK dismisses it and then
        // navigates back through the host.
        final Snackbar snackbar = Snackbar.make(inter.getCoordinatorLayout(),
                Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.try_again_message) + "</font>"),
                Snackbar.LENGTH_INDEFINITE);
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

    private void setPlanData(ArrayList<PlanningDataModel> arrPlanning, String monthYr) {
        // The map is rebuilt on each load, so it holds only the latest response, but marks already
        // drawn on the calendar are not cleared here.
        hashPlanData = new HashMap<Date, String>();
        // A parse or null error stops the loop at that plan; days already added stay, and the
        // month is still shown below.
        try {
            // Each plan covers its start to end date inclusive, so a plan ending before it starts
            // adds nothing. Example: 2018-06-29 to 2018-07-02 adds four keys (29, 30, 1 and 2),
            // even past the requested month.
            for (int i = 0; i < arrPlanning.size(); i++) {
                PlanningDataModel planningDataModel = arrPlanning.get(i);
                DateFormat formatter;

                formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = formatter.parse(planningDataModel.getStartDate());
                Date endDate = formatter.parse(planningDataModel.getEndDate());
                long endTime = endDate.getTime();
                long curTime = startDate.getTime();
                // Days are stepped by the calendar, not by 24 h, so every key stays at local
                // midnight across a daylight-saving change.
                Calendar day = Calendar.getInstance();
                day.setTime(startDate);
                while (curTime <= endTime) {
                    // Overlapping plans share one key: titles A then B on 2018-06-30 give "A , B".
                    if (hashPlanData.containsKey(new Date(curTime))) {
                        String plan = hashPlanData.get(new Date(curTime));

                        hashPlanData.put(new Date(curTime), plan + " , " + planningDataModel.getTitle());

                    } else {
                        hashPlanData.put(new Date(curTime), planningDataModel.getTitle());

                    }

                    // Formatting the day and splitting it yields the year, the one-based month and
                    // the day for markDate: 2018-06-30 marks (2018, 6, 30).
                    String[] dt = formatter.format(new Date(curTime)).split("-");
                    calendarView.markDate(Integer.parseInt(dt[0]), Integer.parseInt(dt[1]), Integer.parseInt(dt[2]));

                    day.add(Calendar.DATE, 1);
                    curTime = day.getTimeInMillis();
                }

            }
        } catch (Exception ignored) {
        }

        // monthYr is the "year-month" string built in onDateSet, so dt holds the year and the
        // one-based month.
        String[] dt = monthYr.split("-");
        viewPlanData(Integer.parseInt(dt[0]), Integer.parseInt(dt[1]));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops the items placed by the host or other fragments, so only the
        // edit-plan menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_edit_plan, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.m_edit_plan:
                // goBack runs before addEditPlanFrag, and the edit screen receives true and the
                // current map, which is null if no month has loaded.
                inter.goBack();
                inter.addEditPlanFrag(true,hashPlanData);
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    private TextView getPlanDataText() {
        return getView().findViewById(R.id.txtPlan);
    }

    /**
     * Built afresh on each call. Index 0 is January, which matches DatePicker's zero-based month,
     * while DateData months need minus one.
     */
    private ArrayList<String> getArrMonth() {
        ArrayList<String> arrMonth = new ArrayList<>();
        arrMonth.add("January");
        arrMonth.add("February");
        arrMonth.add("March");
        arrMonth.add("April");
        arrMonth.add("May");
        arrMonth.add("June");
        arrMonth.add("July");
        arrMonth.add("August");
        arrMonth.add("September");
        arrMonth.add("October");
        arrMonth.add("November");
        arrMonth.add("December");
        return arrMonth;
    }

    private void viewPlanData(int year,int month) {
        // The listener is set again on each load and replaces the previous one.
        calendarView.travelTo(new DateData(year, month, 0));
        try {
            calendarView.setOnDateClickListener(new OnDateClickListener() {
                @Override
                public void onDateClick(View view, DateData date) {

                    try {
                        String monthDate;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        // Parsing unpadded fields with yyyy-MM-dd still gives local midnight, so
                        // "2018-6-5" yields the same key as "2018-06-05" from setPlanData.
                        Date mDate = formatter.parse(date.getYear() + "-" + date.getMonth() + "-" + date.getDay());

                        String text = hashPlanData.get(mDate);
                        if (text != null && !text.trim().isEmpty()) {
                            // Example: day 5 of month 6 in 2018 reads "5 June,2018".
                            monthDate = date.getDay() + " " +
                                    getArrMonth().get(date.getMonth() - 1) + "," +
                                    date.getYear();

                            getPlanDataText().setText("Plan : " + text + " on " + monthDate);
                        } else {
                            // Days with no entry, or only blank titles, show N/A.
                            getPlanDataText().setText("Plan : N/A");
                        }
                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Looked up on each call, so every caller needs the fragment's view to exist.
     */
    private TextView getMonthPicker() {
        return getView().findViewById(R.id.monthPicker);
    }
}
