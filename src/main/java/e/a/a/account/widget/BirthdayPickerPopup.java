/*
 * Shows a popup with year, month and day wheels and, on confirm, passes the picked texts to a
 * listener. The constructor seeds state through initDate, fills the three lists and builds one
 * adapter per wheel. After that the year listener rebuilds the months and the month listener
 * rebuilds the days, each resetting the rebuilt wheel to its first item. The string fields
 * maxMonth and maxDay act as shared limits: initDate, getYearIndex, getMonthIndex and updateMaxDay
 * write them as side effects, and fillMonths and fillDays read them, so a setter has to run before
 * each fill.
 */
package e.a.a.account.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldevex.install.ui.user.alilogon.wheelview.WheelView;
import com.xiawaninstall.tool.R;

import app.ui.base.feature.user.widget.wheel.OnWheelChangedListener;
import app.ui.base.feature.user.widget.wheel.OnWheelScrollListener;
import app.ui.base.feature.user.widget.wheel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthdayPickerPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Receives the three suffixed texts when the confirm button is tapped; it may be null.
     */
    public OnBirthdayChangeListener listener;
    /**
     * Highest day offered, as a decimal string; set by updateMaxDay and read by fillDays.
     */
    public String maxDay;
    /**
     * Highest month offered: "12" for other years, or today's month for this year; set by initDate
     * and getYearIndex, read by fillMonths and getMonthIndex.
     */
    public String maxMonth;
    public ListWheelAdapter monthAdapter;
    /**
     * The selected*Text fields hold wheel texts with their one-character suffix, such as "5日", and
     * are what onClick passes on.
     */
    public String selectedDayText;
    public String selectedMonthText;
    public String selectedYearText;
    public ListWheelAdapter yearAdapter;
    public WheelView yearWheel;
    /**
     * Backing lists for the adapters; fillMonths and fillDays clear and refill their lists in
     * place.
     */
    public ArrayList<String> years = new ArrayList<>();
    public ArrayList<String> months = new ArrayList<>();
    public ArrayList<String> days = new ArrayList<>();
    public Context context;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public ListWheelAdapter dayAdapter;
    public TextView confirmButton;
    /**
     * The current* fields hold bare numbers without suffix; these today-based initial values are
     * replaced in initDate.
     */
    public String currentYear = getTodayYear();
    public String currentMonth = getTodayMonth();
    public String currentDay = getTodayDay();
    /**
     * Passed to each adapter and applied by highlightSelected to the matching item and to all
     * other items.
     */
    public int selectedTextSize = 24;
    public int unselectedTextSize = 14;
    public boolean initialized = false;

    public BirthdayPickerPopup(final Context context, String year, String month, String day) {
        super(context);
        this.context = context;
        final View contentView = View.inflate(context, R.layout.dialog_myinfo_changebirth2, null);
        this.yearWheel = contentView.findViewById(R.id.wv_birth_year);
        this.monthWheel = contentView.findViewById(R.id.wv_birth_month);
        this.dayWheel = contentView.findViewById(R.id.wv_birth_day);
        this.confirmButton = contentView.findViewById(R.id.btn_myinfo_sure);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(-1342177280));
        this.confirmButton.setOnClickListener(this);
        // A touch released above the picker panel closes the popup
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.ly_myinfo_changeaddress_child).getTop();
                int y = (int) event.getY();
                // The touch event is always consumed, so touches on the background never reach
                // views below it.
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                    dismiss();
                }
                return true;
            }
        });
        // initDate must run first: it sets the current* fields and the maxMonth and maxDay limits
        // that the fills below read.
        initDate(year, month, day);
        // Years run from today's year down to 1951, newest first, so index 0 is this year.
        fillYears();
        // getYearIndex also resets maxMonth for currentYear; if today's year is Y, year Y-3 maps
        // to index 3.
        this.yearAdapter = new ListWheelAdapter(context, this.years, getYearIndex(this.currentYear), this.selectedTextSize, this.unselectedTextSize);
        this.yearWheel.setVisibleItems(5);
        this.yearWheel.setViewAdapter(this.yearAdapter);
        this.yearWheel.setCurrentItem(getYearIndex(this.currentYear));
        fillMonths(Integer.parseInt(this.maxMonth));
        // getMonthIndex also sets maxDay for the given month; month 5 with maxMonth 12 maps to
        // index 4.
        this.monthAdapter = new ListWheelAdapter(context, this.months, getMonthIndex(this.currentMonth), this.selectedTextSize, this.unselectedTextSize);
        this.monthWheel.setVisibleItems(5);
        this.monthWheel.setViewAdapter(this.monthAdapter);
        this.monthWheel.setCurrentItem(getMonthIndex(this.currentMonth));
        // maxDay was set just above by getMonthIndex for currentMonth.
        fillDays(Integer.parseInt(this.maxDay));
        // Days start at 1, so day d sits at index d-1.
        this.dayAdapter = new ListWheelAdapter(context, this.days, Integer.parseInt(this.currentDay) - 1, this.selectedTextSize, this.unselectedTextSize);
        this.dayWheel.setVisibleItems(5);
        this.dayWheel.setViewAdapter(this.dayAdapter);
        this.dayWheel.setCurrentItem(Integer.parseInt(this.currentDay) - 1);
        // Picking a year rebuilds the month list under that year's limit, moves the month wheel to
        // its first item and then sets maxDay from maxMonth in the new year.
        this.yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                BirthdayPickerPopup.this.selectedYearText = (String) BirthdayPickerPopup.this.yearAdapter.getItemText(wheel.getCurrentItem());
                BirthdayPickerPopup.this.highlightSelected(BirthdayPickerPopup.this.selectedYearText, BirthdayPickerPopup.this.yearAdapter);
                // Drops the one-character year suffix, so the text "Y年" becomes "Y".
                BirthdayPickerPopup.this.currentYear = BirthdayPickerPopup.this.selectedYearText.substring(0, BirthdayPickerPopup.this.selectedYearText.length() - 1);
                Log.d("currentYear==", BirthdayPickerPopup.this.currentYear);
                // Called for its side effect: it sets maxMonth for the new year before fillMonths
                // reads it.
                BirthdayPickerPopup.this.getYearIndex(BirthdayPickerPopup.this.currentYear);
                BirthdayPickerPopup.this.fillMonths(Integer.parseInt(BirthdayPickerPopup.this.maxMonth));
                // Index 0 here matches the setCurrentItem(0) below.
                BirthdayPickerPopup.this.monthAdapter = new ListWheelAdapter(context, BirthdayPickerPopup.this.months, 0, BirthdayPickerPopup.this.selectedTextSize, BirthdayPickerPopup.this.unselectedTextSize);
                BirthdayPickerPopup.this.monthWheel.setVisibleItems(5);
                BirthdayPickerPopup.this.monthWheel.setViewAdapter(BirthdayPickerPopup.this.monthAdapter);
                BirthdayPickerPopup.this.monthWheel.setCurrentItem(0);
                // Sets maxDay to the length of month maxMonth in the new year, capped at today's
                // day when that is the current month.
                BirthdayPickerPopup.this.updateMaxDay(BirthdayPickerPopup.this.currentYear, BirthdayPickerPopup.this.maxMonth);
            }
        });
        this.yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Refreshes text sizes for the item at the wheel's current position when a scroll
                // starts.
                String currentYearText = (String) BirthdayPickerPopup.this.yearAdapter.getItemText(wheel.getCurrentItem());
                BirthdayPickerPopup.this.highlightSelected(currentYearText, BirthdayPickerPopup.this.yearAdapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
        // Picking a month rebuilds the day list for that month and moves the day wheel to day 1.
        this.monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                BirthdayPickerPopup.this.selectedMonthText = (String) BirthdayPickerPopup.this.monthAdapter.getItemText(wheel.getCurrentItem());
                BirthdayPickerPopup.this.highlightSelected(BirthdayPickerPopup.this.selectedMonthText, BirthdayPickerPopup.this.monthAdapter);
                // The trailing month suffix is removed, so "12月" reads as 12; getMonthIndex is
                // called for its updateMaxDay side effect, which sets maxDay before fillDays.
                BirthdayPickerPopup.this.getMonthIndex(BirthdayPickerPopup.this.selectedMonthText.substring(0, BirthdayPickerPopup.this.selectedMonthText.length() - 1));
                BirthdayPickerPopup.this.fillDays(Integer.parseInt(BirthdayPickerPopup.this.maxDay));
                BirthdayPickerPopup.this.dayAdapter = new ListWheelAdapter(context, BirthdayPickerPopup.this.days, 0, BirthdayPickerPopup.this.selectedTextSize, BirthdayPickerPopup.this.unselectedTextSize);
                BirthdayPickerPopup.this.dayWheel.setVisibleItems(5);
                BirthdayPickerPopup.this.dayWheel.setViewAdapter(BirthdayPickerPopup.this.dayAdapter);
                BirthdayPickerPopup.this.dayWheel.setCurrentItem(0);
                // Leaves maxDay at the length of month maxMonth in currentYear, the same value the
                // year listener sets.
                BirthdayPickerPopup.this.updateMaxDay(BirthdayPickerPopup.this.currentYear, BirthdayPickerPopup.this.maxMonth);
            }
        });
        this.monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                String currentMonthText = (String) BirthdayPickerPopup.this.monthAdapter.getItemText(wheel.getCurrentItem());
                BirthdayPickerPopup.this.highlightSelected(currentMonthText, BirthdayPickerPopup.this.monthAdapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
        // Only records and highlights the day; no other wheel is rebuilt from it.
        this.dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentDayText = (String) BirthdayPickerPopup.this.dayAdapter.getItemText(wheel.getCurrentItem());
                BirthdayPickerPopup.this.highlightSelected(currentDayText, BirthdayPickerPopup.this.dayAdapter);
                BirthdayPickerPopup.this.selectedDayText = currentDayText;
            }
        });
        this.dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                String currentDayText = (String) BirthdayPickerPopup.this.dayAdapter.getItemText(wheel.getCurrentItem());
                BirthdayPickerPopup.this.highlightSelected(currentDayText, BirthdayPickerPopup.this.dayAdapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }

    /**
     * Year, month and day must be plain decimal strings without suffix, since later code parses
     * them with Integer.parseInt.
     */
    public void initDate(String year, String month, String day) {
        this.selectedYearText = year + "年";
        this.selectedMonthText = month + "月";
        this.selectedDayText = day + "日";
        this.initialized = true;
        this.currentYear = year;
        this.currentMonth = month;
        this.currentDay = day;
        // For today's year, only months up to the current one are offered; other years get all 12.
        if (getTodayYear().equals(year)) {
            this.maxMonth = getTodayMonth();
        } else {
            this.maxMonth = "12";
        }
        // Sets maxDay for the given month before any fill runs.
        updateMaxDay(year, month);
    }

    /**
     * Returns the zero-based wheel index of a month and, through updateMaxDay, sets maxDay for it
     * in currentYear. The loop stops before maxMonth, so a month at or above maxMonth gets
     * maxMonth-1: month 12 with maxMonth 12 gives 11, and month 7 with maxMonth 4 gives 3.
     */
    public int getMonthIndex(String currentMonthText) {
        updateMaxDay(this.currentYear, currentMonthText);
        int index = 0;
        for (int i = 1; i < Integer.parseInt(this.maxMonth); i++) {
            if (Integer.parseInt(currentMonthText) == i) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Sets each view in the adapter's getItemViews list to the large size when its text equals
     * selectedText, and to the small size otherwise. Matching is by exact text, so selectedText
     * must include the suffix.
     */
    public void highlightSelected(String selectedText, ListWheelAdapter wheelAdapter) {
        ArrayList<View> views = wheelAdapter.getItemViews();
        int length = views.size();
        for (int i = 0; i < length; i++) {
            // Each item view is cast to TextView, so the item views must be TextViews.
            TextView textView = (TextView) views.get(i);
            if (selectedText.equals(textView.getText().toString())) {
                textView.setTextSize(this.selectedTextSize);
            } else {
                textView.setTextSize(this.unselectedTextSize);
            }
        }
    }

    // Also limits maxMonth to the current month when the given year is this year
    public int getYearIndex(String currentYear) {
        if (!currentYear.equals(getTodayYear())) {
            this.maxMonth = "12";
        } else {
            this.maxMonth = getTodayMonth();
        }
        // Index counts down from today's year Y, so Y gives 0 and Y-1 gives 1; a year outside the
        // range returns Y-1950, the number of years in the list.
        int index = 0;
        for (int i = Integer.parseInt(getTodayYear()); i > 1950; i--) {
            if (i == Integer.parseInt(currentYear)) {
                return index;
            }
            index++;
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        // The listener gets the suffixed texts; without a listener the tap only dismisses.
        if (v == this.confirmButton) {
            if (this.listener != null) {
                this.listener.onBirthdayChanged(this.selectedYearText, this.selectedMonthText, this.selectedDayText);
                Log.d("cy", this.selectedYearText + this.selectedMonthText + this.selectedDayText);
            }
        }
        dismiss();
    }

    /**
     * Sets maxDay to the length of the month in that year; a month outside 1 to 12 leaves maxDay
     * unchanged.
     */
    public void updateMaxDay(String currentYear, String currentMonth) {
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so a year divisible
        // by 100 but not by 400 gets a 28-day February.
        boolean isLeapYear = (Integer.parseInt(currentYear) % 4 == 0 && Integer.parseInt(currentYear) % 100 != 0) || Integer.parseInt(currentYear) % 400 == 0;
        for (int i = 1; i <= 12; i++) {
            switch (Integer.parseInt(currentMonth)) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    this.maxDay = "31";
                    break;
                case 2:
                    if (isLeapYear) {
                        this.maxDay = "29";
                        break;
                    } else {
                        this.maxDay = "28";
                        break;
                    }
                case 4:
                case 6:
                case 9:
                case 11:
                    this.maxDay = "30";
                    break;
            }
        }
        // Caps the day count at today's day in the current month; this string comparison needs the
        // month without a leading zero, so "05" never matches.
        if (currentYear.equals(getTodayYear()) && currentMonth.equals(getTodayMonth())) {
            this.maxDay = getTodayDay();
        }
    }

    /**
     * Day of month with no leading zero, read from a fresh Calendar on each call.
     */
    public String getTodayDay() {
        Calendar cd = Calendar.getInstance();
        return "" + cd.get(Calendar.DAY_OF_MONTH);
    }

    public String getTodayMonth() {
        Calendar cd = Calendar.getInstance();
        // MONTH starts at 0, so 1 is added; the result has no leading zero.
        return "" + (cd.get(Calendar.MONTH) + 1);
    }

    public String getTodayYear() {
        Calendar cd = Calendar.getInstance();
        return "" + cd.get(Calendar.YEAR);
    }

    /**
     * Clears first, so each call replaces the contents while the list object stays the same.
     */
    public void fillDays(int maxDays) {
        this.days.clear();
        for (int i = 1; i <= maxDays; i++) {
            this.days.add(i + "日");
        }
    }

    public void fillMonths(int maxMonths) {
        this.months.clear();
        for (int i = 1; i <= maxMonths; i++) {
            this.months.add(i + "月");
        }
    }

    /**
     * Appends without clearing; the constructor calls it once on the empty list.
     */
    public void fillYears() {
        for (int i = Integer.parseInt(getTodayYear()); i > 1950; i--) {
            this.years.add(i + "年");
        }
    }

    /**
     * Adapter over one of the popup's string lists; it keeps the list reference, so refilling that
     * list changes its items and count.
     */
    public class ListWheelAdapter extends WheelAdapter {
        public ArrayList<String> items;

        public ListWheelAdapter(Context context, ArrayList<String> items, int current, int selectedSize, int unSelectSize) {
            super(context, R.layout.item_birth_year, 0, current, selectedSize, unSelectSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return this.items.size();
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        /**
         * Returns the stored text with its suffix; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        @Override
        public CharSequence getItemText(int index) {
            return "" + this.items.get(index);
        }
    }

    public void setOnBirthdayChangeListener(OnBirthdayChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the texts with suffixes, not bare numbers.
     */
    public interface OnBirthdayChangeListener {
        void onBirthdayChanged(String year, String month, String day);
    }
}
