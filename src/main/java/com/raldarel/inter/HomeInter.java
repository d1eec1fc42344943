/*
 * Host contract covering screen navigation, a setupUI hook for a view, keyboard hiding and access
 * to the CoordinatorLayout. Some add methods take the data the new screen shows: an item entity
 * list, BCC entities, or a map from Date to String for plan editing. goBack and clearStack let a
 * screen move back or reset navigation.
 */
package com.raldarel.inter;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Callbacks a fragment uses to reach its host. What isAddBackStack does is left to the
 * implementer.
 */
public interface HomeInter {

    public void hideKeyBoard();

    public void setupUI(final View view);

    void addChangePassFrag(boolean isAddBackStack);

    public void addViewUploadDataFrag(boolean isAddBackStack);

    public void addStockRequestFrag(boolean isAddBackStack);

    public void addCartFrag(boolean isAddBackStack);

    public void addItemList(boolean isAddBackStack, ArrayList<ItemListEntity> arrItemList);

    public void addPlanningCalFrag(boolean isAddBackStack);

    public CoordinatorLayout getCoordinatorLayout();
    public void addApprovePlanFrag(boolean isAddBackStack);

    public void addDashboard(boolean isAddBackStack);

    /**
     * planData keys are Date values, so lookups match only the exact instant Date.equals compares,
     * not just the calendar day.
     */
    public void addEditPlanFrag(boolean isAddBackStack, HashMap<Date, String> planData);

    public void addMonthlyTargetFrag(boolean isAddBackStack);

    public void addBCCFrag(boolean isAddBackStack, ArrayList<BCCEntity> bccData);

    void goBack();

    void clearStack();
}
