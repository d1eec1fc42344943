// Stand-in for the mCalendarView library: only the members this app calls.
package sun.bob.mcalendarview.listeners;

import android.view.View;

import sun.bob.mcalendarview.vo.DateData;

/** Told which day of the shown month was tapped. */
public interface OnDateClickListener {
    void onDateClick(View view, DateData date);
}
