/*
 * Holds one server reply as Gson fills it from JSON: a success code, a message, a user value, and
 * optional lists of item, scheme, state, district, block, gp, village, hamlet, planning, AAData,
 * change, monthly target and BCC records. Each getter returns its field as is, so a list whose key
 * was absent from the JSON comes back null rather than empty. Implementing Serializable lets a
 * whole reply go through Java serialization, which works only if every element type held in the
 * lists is serializable too.
 */
package com.raldarel.commonModel;

import com.google.gson.annotations.SerializedName;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;
import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;
import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;
import com.raldarel.moduleAppRoomDatabase.entities.HamletEntity;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleAppRoomDatabase.entities.SchemeEntity;
import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;
import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;
import com.raldarel.modulePlanningCal.model.AAData;
import com.raldarel.modulePlanningCal.model.ChangePlanDataModel;
import com.raldarel.modulePlanningCal.model.PlanningDataModel;
import com.raldarel.moduleSales.fragment.model.MonthlyTargetModel;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonResponseModel implements Serializable {

    /**
     * Status value kept as a string from the success_code key; nothing here parses or checks it,
     * so callers compare it themselves.
     */
    @SerializedName("success_code")
    private String successCode;
    @SerializedName("msg")
    private String msg;
    /**
     * Filled from the JSON key user, not userNm; the annotation fixes the key, so renaming the
     * field does not change parsing.
     */
    @SerializedName("user")
    private String userNm;
    /**
     * The package-private list fields get no special Gson handling; the annotation name alone
     * decides which JSON array fills each one.
     */
    @SerializedName("item")
    ArrayList<ItemListEntity> itemListModel;
    @SerializedName("scheme")
    ArrayList<SchemeEntity> schemeModel;
    @SerializedName("state")
    ArrayList<StateEntity> stateModel;
    @SerializedName("dist")
    ArrayList<DistrictEntity> distrctModel;
    @SerializedName("bk")
    ArrayList<BlockEntity> blockModel;
    @SerializedName("gp")
    ArrayList<GpEntity> gpModel;
    @SerializedName("vl")
    ArrayList<VillageEntity> villModel;
    @SerializedName("habitation")
    ArrayList<HamletEntity> hamletModels;
    @SerializedName("planning_data")
    ArrayList<PlanningDataModel> planningDataModels;
    @SerializedName("aa")
    ArrayList<AAData> arrAAModel;
    @SerializedName("change_data")
    ArrayList<ChangePlanDataModel> changePlandataModel;
    @SerializedName("monthly_target")
    ArrayList<MonthlyTargetModel> monthlyTargetModel;
    @SerializedName("bcc")
    ArrayList<BCCEntity> bccModel;

    public ArrayList<ItemListEntity> getItemListModel() {
        return itemListModel;
    }

    public String getSuccessCode() {
        return successCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserNm() {
        return userNm;
    }

    /**
     * Plural getter name over the singular schemeModel field, which the scheme key fills.
     */
    public ArrayList<SchemeEntity> getSchemeModels() {
        return schemeModel;
    }

    public ArrayList<StateEntity> getStateModel() {
        return stateModel;
    }

    public ArrayList<DistrictEntity> getDistrctModel() {
        return distrctModel;
    }

    public ArrayList<BlockEntity> getBlockModel() {
        return blockModel;
    }

    public ArrayList<GpEntity> getGpModel() {
        return gpModel;
    }

    public ArrayList<VillageEntity> getVillModel() {
        return villModel;
    }

    public ArrayList<HamletEntity> getHamletModels() {
        return hamletModels;
    }

    public ArrayList<PlanningDataModel> getPlanningDataModels() {
        return planningDataModels;
    }

    public ArrayList<MonthlyTargetModel> getMonthlyTargetModel() {
        return monthlyTargetModel;
    }

    /**
     * Null when the reply carries no bcc key.
     */
    public ArrayList<BCCEntity> getBccModel() {
        return bccModel;
    }

    public ArrayList<AAData> getArrAAModel() {
        return arrAAModel;
    }

    public ArrayList<ChangePlanDataModel> getChangePlandataModel() {
        return changePlandataModel;
    }
}
