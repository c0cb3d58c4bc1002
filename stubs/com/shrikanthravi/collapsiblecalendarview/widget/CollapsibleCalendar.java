/*
 * Small replacement for the CollapsibleCalendar view (com.shrikanthravi.collapsiblecalendarview),
 * which no registry here serves: a month view with arrows to the months before and after, where a
 * tap selects a day. The selected day is shown on blue, days tagged with events in orange bold.
 */
package com.shrikanthravi.collapsiblecalendarview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shrikanthravi.collapsiblecalendarview.data.CalendarAdapter;
import com.shrikanthravi.collapsiblecalendarview.data.Day;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lays out the whole month again as rows of seven cells after each change. Unlike the library, it
 * has no collapsed week view, so onWeekChange is never called.
 */
public class CollapsibleCalendar extends LinearLayout {

    public interface CalendarListener {
        void onDaySelect();

        void onItemClick(View v);

        void onDataUpdate();

        void onMonthChange();

        void onWeekChange(int position);
    }

    private CalendarAdapter adapter;
    private CalendarListener listener;
    private Day selected;
    private final List<Day> eventTags = new ArrayList<>();

    public CollapsibleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setAdapter(new CalendarAdapter(context, Calendar.getInstance()));
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        redraw();
        if (listener != null) listener.onDataUpdate();
    }

    /** The selected day, or today when none was selected. */
    public Day getSelectedDay() {
        if (selected != null) return selected;
        Calendar today = Calendar.getInstance();
        return new Day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public void setSelectedItem(Day day) {
        selected = day;
        redraw();
    }

    /** Tags a day once; tagging it again changes nothing. */
    public void addEventTag(int year, int month, int day) {
        Day tag = new Day(year, month, day);
        for (Day tagged : eventTags) {
            if (tagged.isSameDay(tag)) return;
        }
        eventTags.add(tag);
        redraw();
    }

    private void changeMonth(int by) {
        adapter.getCalendar().add(Calendar.MONTH, by);
        adapter.refresh();
        redraw();
        if (listener != null) listener.onMonthChange();
    }

    private void redraw() {
        removeAllViews();
        Calendar month = adapter.getCalendar();

        LinearLayout header = row();
        header.addView(cell("<", new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        }));
        TextView title = cell(new SimpleDateFormat("LLLL yyyy").format(month.getTime()), null);
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        header.addView(title);
        header.addView(cell(">", new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        }));
        addView(header);

        int first = month.getFirstDayOfWeek();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout week = row();
        for (int i = 0; i < 7; i++) {
            week.addView(cell(names[(first - 1 + i) % 7 + 1], null));
        }
        addView(week);

        week = row();
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < blanks; i++) week.addView(cell("", null));
        for (final Day day : adapter.getDays()) {
            if (week.getChildCount() == 7) {
                addView(week);
                week = row();
            }
            TextView cell = cell(String.valueOf(day.getDay()), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItem(day);
                    if (listener != null) {
                        listener.onItemClick(v);
                        listener.onDaySelect();
                    }
                }
            });
            for (Day tag : eventTags) {
                if (tag.isSameDay(day)) {
                    cell.setTextColor(Color.rgb(0xE6, 0x51, 0x00));
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
            if (day.isSameDay(selected)) {
                cell.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
                cell.setTextColor(Color.WHITE);
            }
            week.addView(cell);
        }
        while (week.getChildCount() < 7) week.addView(cell("", null));
        addView(week);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text, OnClickListener click) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.DKGRAY);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (click != null) cell.setOnClickListener(click);
        return cell;
    }
}
