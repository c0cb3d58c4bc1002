/*
 * Part of the small replacement for the CollapsibleCalendar view
 * (com.shrikanthravi.collapsiblecalendarview): the month that the calendar shows, and its days.
 */
package com.shrikanthravi.collapsiblecalendarview.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarAdapter {

    private final Calendar calendar;
    private final List<Day> days = new ArrayList<>();

    public CalendarAdapter(Context context, Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        this.calendar.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    /** The first day of the shown month. */
    public Calendar getCalendar() {
        return calendar;
    }

    public List<Day> getDays() {
        return days;
    }

    /** Lists the days of the month that the calendar is set to. */
    public void refresh() {
        days.clear();
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH);
        for (int d = 1; d <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(new Day(year, month, d));
        }
    }
}
