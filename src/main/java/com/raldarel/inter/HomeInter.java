package com.raldarel.inter;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Callbacks a fragment uses to reach its host. What isReplace does is left to the implementer.
 */
public interface HomeInter {

    public void hideKeyBoard();

    public void setupUI(final View view);

    void addChangePassFrag(boolean isReplace);

    public void addViewUploadDataFrag(boolean isReplace);

    public void addStockRequestFrag(boolean isReplace);

    public void addCartFrag(boolean isReplace);

    public void addItemList(boolean isReplace, ArrayList<ItemListEntity> strModel);

    public void addPlanningCalFrag(boolean isReplace);

    public CoordinatorLayout getCoordinatorLayout();
    public void addApprovePlanFrag(boolean isReplace);

    public void addDashboard(boolean isReplace);

    /**
     * The map is keyed by Date, so two plan entries for the same instant collapse into one.
     */
    public void addEditPlanFrag(boolean isReplace, HashMap<Date, String> strModel);

    public void addMonthlyTargetFrag(boolean isReplace);

    public void addBCCFrag(boolean isReplace, ArrayList<BCCEntity> bccData);

    void goBack();

    void clearStack();
}
