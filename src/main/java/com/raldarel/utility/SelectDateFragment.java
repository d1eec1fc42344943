/*
 * Shows a date picker seeded with a given day, zero-based month and year, then writes the chosen
 * date as year-month-day text into the passed view and, when built with an EditPlanningFrag, calls
 * its changePlan.
 */
package com.raldarel.utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.raldarel.modulePlanningCal.EditPlanningFrag;

//fragment for date selection dialog
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    TextView dateOfAttandance;
    EditText edtPlan;

    int dd = -1;
    int mm = -1;
    int yy = -1;

    EditPlanningFrag frag;

    public SelectDateFragment(View dateOfAttandance, int dd, int mm, int yy, EditText edtPlan) {
        this.dateOfAttandance = (TextView) dateOfAttandance;
        this.dd = dd;
        this.mm = mm;
        this.yy = yy;
        this.edtPlan = edtPlan;

    }

    /**
     * Links an EditPlanningFrag, whose changePlan runs after each picked date is written; the
     * other constructor leaves frag null, so there only the text changes.
     */
    public SelectDateFragment(View dateOfAttandance, int dd, int mm, int yy, EditPlanningFrag f) {
        this.dateOfAttandance = (TextView) dateOfAttandance;
        this.dd = dd;
        this.mm = mm;
        this.yy = yy;
        this.frag = f;
    }


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DatePickerDialog takes year, month and day in that order and expects a zero-based month.
        return new DatePickerDialog(getActivity(), this, yy, mm, dd);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker reports a zero-based month, so adding 1 gives the calendar month shown in the
        // text.
        populateSetDate(year, month + 1, day);
    }

    public void populateSetDate(int year, int month, int day) {
        // No zero padding: month 3 and day 5 appear as 3-5 after the year.
        dateOfAttandance.setText(year + "-" + month + "-" + day);
        if (frag != null) {
            frag.changePlan();
        }
    }
}
