/*
 * Builds a titled dialog that lists titles, each with an icon at the row's left. It is built from
 * three lists that addItem fills together, so one index gives a row's title, icon and action id.
 * The activity adds the items and sets the listener before createMenu builds the dialog, as
 * MainActivity does from onCreateDialog. A tap turns the row's index into that row's action id and
 * passes it to the listener.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of items with an icon and a title, in the order they were added. It is the managed
 * dialog that the activity shows with showDialog(dialogId); a choice closes it and hands the
 * item's action id to the listener.
 */
public class IconContextMenu {

    public interface IconContextMenuOnClickListener {
        void onClick(int menuId);
    }

    /**
     * Used as the dialog's context and as the source of the display density.
     */
    private final Activity parentActivity;
    /**
     * Index i of titles, icons and actions describes the same row, and addItem is the only place
     * that adds to them, always to all three.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final List<Integer> actions = new ArrayList<>();
    /**
     * Null until setOnClickListener is called; a tap made while it is null does nothing.
     */
    private IconContextMenuOnClickListener clickHandler;

    public IconContextMenu(Activity parent, int dialogId) {
        this.parentActivity = parent;
    }

    public void addItem(Resources res, String title, int imageResourceId, int actionId) {
        titles.add(title);
        icons.add(imageResourceId);
        actions.add(actionId);
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener) {
        clickHandler = listener;
    }

    public Dialog createMenu(String menuTitle) {
        // Puts 12 dp between the icon and the title, converted to pixels: at density 2.0 this is
        // (int) 24.0, which is 24.
        final int padding = (int) (12 * parentActivity.getResources().getDisplayMetrics().density);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(parentActivity,
                android.R.layout.select_dialog_item, android.R.id.text1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The icon at the same position goes on the start side at its own size, and a
                // recycled row has its drawable set again here.
                view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                view.setCompoundDrawablePadding(padding);
                return view;
            }
        };
        return new AlertDialog.Builder(parentActivity)
                .setTitle(menuTitle)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, so actions.get(which) is the id that
                        // addItem gave that row.
                        if (clickHandler != null) clickHandler.onClick(actions.get(which));
                    }
                })
                .create();
    }
}
