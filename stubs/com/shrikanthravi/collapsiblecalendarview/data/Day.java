/*
 * Part of the small replacement for the CollapsibleCalendar view
 * (com.shrikanthravi.collapsiblecalendarview), which no registry here serves: one day, with its
 * month counted from 0 as java.util.Calendar does.
 */
package com.shrikanthravi.collapsiblecalendarview.data;

public class Day {

    private final int year, month, day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isSameDay(Day other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }
}
