/*
 * Hosts the signed-in screens. One container view swaps among fragments for the dashboard, item
 * list, cart, BCC data, planning calendar, stock requests, monthly targets, upload info, password
 * change, and plan approval and editing. Each is opened through a HomeInter method that fragments
 * call back into. onCreate marks the user as logged in, shows the real name in the toolbar and
 * loads the dashboard without a back-stack entry. Toolbar buttons start the data sync service and
 * then report the pending offline record count, or ask for confirmation before returning to
 * LoginActivity. Helpers let fragments pop or clear the back stack and hide the keyboard on
 * touches outside text fields.
 */
package com.raldarel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.raldarel.inter.HomeInter;
import com.raldarel.location.LocationInterface;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleBCC.fragment.BCCFrag;
import com.raldarel.moduleDashboard.fragment.DahboardFragment;
import com.raldarel.moduleDashboard.fragment.UploadDataInfoFrag;
import com.raldarel.moduleLogin.ChangePasswordFrag;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.modulePlanningCal.ApprovePlanDataFrag;
import com.raldarel.modulePlanningCal.EditPlanningFrag;
import com.raldarel.modulePlanningCal.PlanningCalenderFrag;
import com.raldarel.moduleSales.fragment.CartFragment;
import com.raldarel.moduleSales.fragment.ItemListFrag;
import com.raldarel.moduleSales.fragment.MonthlyTargetFrag;
import com.raldarel.moduleSales.fragment.StockRequestFrag;
import com.raldarel.utility.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends AppCompatActivity implements HomeInter, LocationInterface {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        findViewById(R.id.iv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        findViewById(R.id.iv_offline_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startDataSyncService(HomeActivity.this);
                getOfflineSyncCount();
            }
        });
        // Set before the first fragment loads. LoginActivity sets this flag back to false in its
        // own onCreate, which is how it is cleared after logout.
        Utils.setLogInInSharedPref(this, true);
        TextView headerMain = toolbar.findViewById(R.id.header_title_tv);
        // The title spans two lines: the fixed label, then the real name that LoginActivity saved
        // from the login response.
        headerMain.setText("HOPE" + "\n" + Utils.getUserRealName(this));
        // Passing false keeps the first dashboard out of the back stack, so Back on it finishes
        // the activity instead of leaving an empty container.
        addDashboard(false);
    }

    /**
     * The sync service starts on every resume, including the first one after onCreate, and again
     * each time the toolbar sync button is pressed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //perform sync
        Utils.startDataSyncService(this);
    }

    //show offline sync count
    private void getOfflineSyncCount() {
        // Counts pending offline records off the main thread. The result is reported in
        // onPostExecute, which runs back on the UI thread where the snackbar can be shown. The
        // activity itself is passed as the Context parameter.
        new AsyncTask<Context, Void, Integer>() {
            protected Integer doInBackground(Context... params) {
                OfflineDatabase appDatabase = OfflineDatabase.getOfflineDatabase(params[0]);
                return appDatabase.offlineDataSyncDao().getOfflineDataCount();
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                // Zero rows gives the no-offline-data message. Otherwise the count follows the
                // sync_count text after two spaces, e.g. 5 pending rows shows that text followed
                // by "  5".
                if (count == 0) {
                    Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.no_offline_data), getString(R.string.ok), HomeActivity.this, true);
                } else {
                    Utils.showSnackBar(getCoordinatorLayout(), getString(R.string.sync_count) + "  " + count, getString(R.string.ok), HomeActivity.this, true);
                }
            }
        }.execute(HomeActivity.this);
    }

    //logout code
    private void logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.are_you_sure));
        // Together with setCanceledOnTouchOutside(false) below, this means neither Back nor a
        // touch outside closes the dialog; only the two buttons do.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Yes opens LoginActivity and finishes this activity, so Back from the login
                // screen does not come back here. Nothing stored is cleared in this method.
                Intent logout = new Intent(HomeActivity.this, LoginActivity.class);
                HomeActivity.this.startActivity(logout);
                HomeActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //open dashboard screen
    public void addDashboard(boolean isAddBackStack) {
        // Every add* method follows this pattern. It replaces whatever fragment is in
        // home_frag_container with a new instance under a fixed tag, pushes the transaction onto
        // the back stack only when isAddBackStack is true, and commits with no transition. With
        // false, Back skips past the replaced screen to the previous entry or closes the activity.
        DahboardFragment fragment = new DahboardFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "dahboardFragment");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }


    //open item list screen
    @Override
    public void addItemList(boolean isAddBackStack, ArrayList<ItemListEntity> arrItemList) {
        // The list travels as a Serializable under the item_list key, and ItemListFrag finds it in
        // its arguments under that key.
        Bundle args = new Bundle();
        args.putSerializable("item_list", arrItemList);
        ItemListFrag fragment = new ItemListFrag();
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "itemListFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void addCartFrag(boolean isAddBackStack) {
        // Same replace pattern as addDashboard, with no arguments, under the cartFragment tag.
        CartFragment fragment = new CartFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "cartFragment");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    //open bcc screen
    @Override
    public void addBCCFrag(boolean isAddBackStack, ArrayList<BCCEntity> arrBccData) {
        // BCC rows travel as a Serializable under the bccData key, following the same replace
        // pattern as the item list.
        Bundle args = new Bundle();
        args.putSerializable("bccData", arrBccData);
        BCCFrag fragment = new BCCFrag();
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "bccFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    // back press method
    public void goBack() {
        // Calls the framework Back handling directly: the top back-stack entry is popped if there
        // is one, otherwise the activity finishes.
        super.onBackPressed();
    }

    // clear all back stack entry
    public void clearStack() {
        try {
            // Walks entries by index and pops each by id with the inclusive flag, which removes
            // that entry and every entry above it. Any exception is printed and swallowed.
            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(i);
                manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //for hiding keyboard
    public void hideKeyBoard() {
        try {
            // When no view has focus, getCurrentFocus returns null. The exception that follows is
            // caught, so the call then does nothing.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // setupUI() - sets a touch listener on every view except EditText
    // to hide soft keyboard when clicked outside
    public void setupUI(View view) {

        try {
            // EditText views get no listener, so touching a field still lets the keyboard open.
            if (!(view instanceof EditText)) {

                view.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        hideKeyBoard();
                        // Returning false leaves the event unconsumed, so the view's own clicks
                        // and scrolling still work after the keyboard is hidden.
                        return false;
                    }

                });
            }

            //If a layout container, iterate over children and seed recursion.
            if (view instanceof ViewGroup) {

                // Recurses into every child, so one call on the root covers the whole tree as it
                // exists at that moment. Views added later get no listener.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                    View innerView = ((ViewGroup) view).getChildAt(i);

                    setupUI(innerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        // Looked up again on each call. Snackbars in this activity, including the sync count, are
        // anchored to it.
        return findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onfetchLocationSuccess(String latlng, long datetime, Context context) {

    }

    @Override
    public void onfetchLocationFailure(String latlng, Context context) {

    }

    @Override
    public void addPlanningCalFrag(boolean isAddBackStack) {
        // Same replace pattern as addDashboard, under the planningCalenderFrag tag.
        PlanningCalenderFrag fragment = new PlanningCalenderFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "planningCalenderFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }


    @Override
    public void addStockRequestFrag(boolean isAddBackStack) {
        // Same replace pattern, under the stockRequestFrag tag.
        StockRequestFrag fragment = new StockRequestFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "stockRequestFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void addMonthlyTargetFrag(boolean isAddBackStack) {
        MonthlyTargetFrag fragment = new MonthlyTargetFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "monthlyTargetFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }


    @Override
    public void addViewUploadDataFrag(boolean isAddBackStack) {
        // Same replace pattern, under the uploadDataInfoFrag tag.
        UploadDataInfoFrag fragment = new UploadDataInfoFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "uploadDataInfoFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }


    @Override
    public void addChangePassFrag(boolean isAddBackStack) {

        ChangePasswordFrag changePasswordFrag = new ChangePasswordFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, changePasswordFrag, "changePasswordFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void addApprovePlanFrag(boolean isAddBackStack) {
        // Same replace pattern, under the approvePlanDataFrag tag.
        ApprovePlanDataFrag fragment = new ApprovePlanDataFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "approvePlanDataFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void addEditPlanFrag(boolean isAddBackStack, HashMap<Date, String> planData) {
        Bundle args = new Bundle();
        // The plan map, keyed by Date, travels as a Serializable under plan_data before
        // EditPlanningFrag replaces the current screen.
        args.putSerializable("plan_data", planData);
        EditPlanningFrag fragment = new EditPlanningFrag();
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_frag_container, fragment, "editPlanningFrag");
        if (isAddBackStack)
            ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

}
