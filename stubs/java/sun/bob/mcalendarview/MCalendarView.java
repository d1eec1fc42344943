// Stand-in for the mCalendarView library: only the members this app calls.
package sun.bob.mcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import sun.bob.mcalendarview.listeners.OnDateClickListener;
import sun.bob.mcalendarview.vo.DateData;

/**
 * A one-month calendar grid. Months are 1-based (1 = January) everywhere, as in {@link DateData}.
 *
 * <p>The view is drawn as 8 equal rows: the month title, the weekday initials (weeks start on
 * Sunday), then 6 week rows of 7 day cells. Days outside the shown month are left blank. Marked
 * days get a filled circle behind their number. Tapping a day cell (touch down and up on the same
 * cell) calls the {@link OnDateClickListener} with that day.
 */
public class MCalendarView extends View {

    private static final int ROWS = 8;
    private static final int FIRST_WEEK_ROW = 2;
    private static final int DEFAULT_CELL_DP = 48;
    private static final int MARK_COLOR = 0xFF3F51B5;

    private final Set<DateData> markedDates = new LinkedHashSet<>();
    private OnDateClickListener onDateClickListener;
    private int shownYear;
    private int shownMonth;

    private int pressedDay;
    private int clickedDay;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MCalendarView(Context context) {
        this(context, null);
    }

    public MCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar today = Calendar.getInstance();
        shownYear = today.get(Calendar.YEAR);
        shownMonth = today.get(Calendar.MONTH) + 1;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(MARK_COLOR);
        setClickable(true);
    }

    /** Shows the month of date (its day is ignored; the app passes 0). */
    public void travelTo(DateData date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, 1);
        shownYear = c.get(Calendar.YEAR);
        shownMonth = c.get(Calendar.MONTH) + 1;
        invalidate();
    }

    /** Marks a day; month is 1-based. Marks stay across month changes. */
    public void markDate(int year, int month, int day) {
        markedDates.add(new DateData(year, month, day));
        invalidate();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    /** All marked days, in the order they were first marked. */
    public List<DateData> getMarkedDates() {
        return Collections.unmodifiableList(new ArrayList<>(markedDates));
    }

    /** Year of the shown month. */
    public int getShownYear() {
        return shownYear;
    }

    /** Shown month, 1-based. */
    public int getShownMonth() {
        return shownMonth;
    }

    /**
     * Where the cell of a day of the shown month is, in this view's coordinates, or null if the
     * shown month has no such day. Before layout the view uses a default size, so the bounds are
     * usable for touch events even on a view that was never measured.
     */
    public Rect getDayBounds(int day) {
        if (day < 1 || day > daysInShownMonth()) {
            return null;
        }
        int index = firstWeekdayOffset() + day - 1;
        int col = index % 7;
        int row = FIRST_WEEK_ROW + index / 7;
        float cellW = gridWidth() / 7f;
        float rowH = gridHeight() / (float) ROWS;
        return new Rect(Math.round(col * cellW), Math.round(row * rowH),
                Math.round((col + 1) * cellW), Math.round((row + 1) * rowH));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedDay = dayAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                int day = dayAt(event.getX(), event.getY());
                if (day != 0 && day == pressedDay) {
                    clickedDay = day;
                    performClick();
                }
                pressedDay = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedDay = 0;
                return true;
            default:
                return true;
        }
    }

    /** Runs the click listeners; after a tap on a day cell also reports that day. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        int day = clickedDay;
        clickedDay = 0;
        if (day != 0 && onDateClickListener != null) {
            onDateClickListener.onDateClick(this, new DateData(shownYear, shownMonth, day));
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = Math.round(7 * DEFAULT_CELL_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultWidth : MeasureSpec.getSize(widthMeasureSpec);
        int wanted = width * ROWS / 7;
        int height;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
                break;
            default:
                height = wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = gridWidth() / 7f;
        float rowH = gridHeight() / (float) ROWS;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;

        textPaint.setColor(Color.BLACK);
        String title = new DateFormatSymbols(Locale.getDefault()).getMonths()[shownMonth - 1]
                + " " + shownYear;
        canvas.drawText(title, gridWidth() / 2f, rowH / 2f - textOffset, textPaint);

        String[] weekdays = {"S", "M", "T", "W", "T", "F", "S"};
        textPaint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(weekdays[col], (col + 0.5f) * cellW, 1.5f * rowH - textOffset, textPaint);
        }

        int days = daysInShownMonth();
        for (int day = 1; day <= days; day++) {
            Rect r = getDayBounds(day);
            float cx = r.exactCenterX();
            float cy = r.exactCenterY();
            if (isMarked(day)) {
                canvas.drawCircle(cx, cy, Math.min(r.width(), r.height()) * 0.4f, markPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
        }
    }

    private boolean isMarked(int day) {
        return markedDates.contains(new DateData(shownYear, shownMonth, day));
    }

    /** The day of the shown month whose cell holds (x, y), or 0 if none. */
    private int dayAt(float x, float y) {
        float cellW = gridWidth() / 7f;
        float rowH = gridHeight() / (float) ROWS;
        if (x < 0 || y < 0 || cellW <= 0 || rowH <= 0) {
            return 0;
        }
        int col = (int) (x / cellW);
        int row = (int) (y / rowH) - FIRST_WEEK_ROW;
        if (col > 6 || row < 0 || row > 5) {
            return 0;
        }
        int day = row * 7 + col - firstWeekdayOffset() + 1;
        return day >= 1 && day <= daysInShownMonth() ? day : 0;
    }

    private int gridWidth() {
        return getWidth() > 0 ? getWidth()
                : Math.round(7 * DEFAULT_CELL_DP * getResources().getDisplayMetrics().density);
    }

    private int gridHeight() {
        return getHeight() > 0 ? getHeight()
                : Math.round(ROWS * DEFAULT_CELL_DP * getResources().getDisplayMetrics().density);
    }

    /** Column of the 1st of the shown month, 0 = Sunday. */
    private int firstWeekdayOffset() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInShownMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
