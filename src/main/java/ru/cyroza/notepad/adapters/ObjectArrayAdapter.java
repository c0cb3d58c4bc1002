/*
 * Fills a ListView with one row per note in obj, reusing inflated rows through a ViewHolder so
 * each row's child views are looked up only once. For each position getView sets the name, a
 * reformatted creation time, an icon chosen from the body text, and the first reminder time from
 * DataBaseHelper. It also shows password and pin markers read from the default SharedPreferences.
 * The row's buttons open a move-to-folder dialog, a delete confirmation or a rename dialog, or
 * hand the position to the active screen's funcMore. Database rows, the preference keys name, name
 * + "_pinned" and name + "pass", and the notification id name.hashCode() all follow the note's
 * name.
 */
package ru.cyroza.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.cyroza.notepad.AdsManager;
import ru.cyroza.notepad.CalendarActivity;
import ru.cyroza.notepad.DataBaseHelper;
import ru.cyroza.notepad.MainActivity;
import ru.cyroza.notepad.R;
import ru.cyroza.notepad.models.ObjectModel;

/**
 * Binds ObjectModel rows to the rowobj layout; the constructor hands the same list to ArrayAdapter
 * and also keeps it in obj, which every lookup here reads by position.
 */
public class ObjectArrayAdapter extends ArrayAdapter<ObjectModel> {
	/**
	 * Held as an Activity rather than a plain Context because rows are inflated with its
	 * getLayoutInflater and every dialog below is built on it.
	 */
	private final Activity context;
	/**
	 * Read by position in getView and in each click handler; the rename dialog may write a new
	 * name back into one of its elements.
	 */
	public ArrayList<ObjectModel> obj;
    /**
     * The initializer is always replaced by the constructor argument, and the value is read again
     * on every getView call.
     */
    boolean showMore = true;

    public ObjectArrayAdapter(Activity context,
                              ArrayList<ObjectModel> obj, boolean showMore) {
        super(context, R.layout.rowobj, obj);
        this.context = context;
        this.obj = obj;
        this.showMore = showMore;
    }

    /**
     * Counts straight from obj, so the ListView sees changes to that list the next time it asks
     * for the count.
     */
    public int getCount() {
        return obj.size();
    }

    /**
     * Stored as the row's tag, so findViewById runs only when a row is first inflated, not each
     * time a recycled row is rebound.
     */
    static class ViewHolder {
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;
        public ImageView iv4;
        public ImageView iv5;
        public ImageView iv6;
        public ImageView pinIv;
        public TextView title;
        public TextView str1;
        public TextView alarmTime;
        public ImageButton btnMore;
    }

    /**
     * Returns true for every position, so no row is treated as a disabled separator.
     */
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder viewHolder;

        // A null view means there is no recycled row to reuse; otherwise the holder from the tag
        // is taken, and every field below must still be rebound because a recycled row still shows
        // its previous note.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null root the attach flag has no effect and the inflated root view itself is
            // returned.
            rowView = inflater.inflate(R.layout.rowobj, null, true);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.str1 = (TextView) rowView.findViewById(R.id.str1);
            viewHolder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
            viewHolder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
            viewHolder.iv3 = (ImageView) rowView.findViewById(R.id.imageView3);
            viewHolder.iv4 = (ImageView) rowView.findViewById(R.id.imageView4);
            viewHolder.iv5 = (ImageView) rowView.findViewById(R.id.imageView5);
            viewHolder.iv6 = (ImageView) rowView.findViewById(R.id.imageView6);
            viewHolder.pinIv = rowView.findViewById(R.id.pinIv);
            viewHolder.btnMore = (ImageButton) rowView.findViewById(R.id.btnMore);
            viewHolder.btnMore.setTag(position);
            viewHolder.alarmTime = (TextView) rowView.findViewById(R.id.alarmTime);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // INVISIBLE keeps the button's space, so row layouts line up whether or not showMore is
        // set. Without "more" (the trash) the move, rename and delete buttons are hidden too.
        if (showMore) {
            viewHolder.btnMore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnMore.setVisibility(View.INVISIBLE);
        }
        viewHolder.iv2.setVisibility(viewHolder.btnMore.getVisibility());
        viewHolder.iv3.setVisibility(viewHolder.btnMore.getVisibility());
        viewHolder.iv6.setVisibility(viewHolder.btnMore.getVisibility());

        String s = null;
        ObjectModel template = obj.get(position);
        /* Здесь получаем название строки */
        viewHolder.title.setText(template.getName());

        // Both formats share one pattern: the stored date is parsed and printed back as hours,
        // minutes and month-day-year. A stored string that also carries seconds fails this parse
        // and falls to the catch branch, which reads it with an ss field and prints it through df
        // without them.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm MM-dd-yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("HH:mm MM-dd-yyyy");
        try {
            Date d5 = df1.parse(template.getDate());
            s = df.format(d5);
        } catch (Exception e2) {
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            Date d6 = null;
            try {
                d6 = df2.parse(template.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            s = df.format(d6);
        }
        /* Получаем дату и вставляем в textfield */
        viewHolder.str1.setText(s);

        // The icon comes from the body text: the bare type word, or that word followed by a slash,
        // so "Record" and "Record/…" both get the sound icon. The shop case pairs the exact word
        // "Shop" with the prefix "ShopList/". The first matching branch wins, and a body matching
        // none, such as plain note text, gets the pencil icon.
        if (obj.get(position).getBody().equals("drawing")
                || obj.get(position).getBody().startsWith("drawing/")) {
            viewHolder.iv1.setImageResource(R.drawable.color2);
        } else if (obj.get(position).getBody().equals("Camera")
                || obj.get(position).getBody().startsWith("Camera/")) {
            viewHolder.iv1.setImageResource(R.drawable.camera1);
            // задаем картинку по условию
        } else if (obj.get(position).getBody().equals("PhotoText")
                || obj.get(position).getBody().startsWith("PhotoText/")) {
            viewHolder.iv1.setImageResource(R.drawable.textcamera);
        } else if (obj.get(position).getBody().equals("GalleryText")
                || obj.get(position).getBody().startsWith("GalleryText/")) {
            viewHolder.iv1.setImageResource(R.drawable.icongallary);
        } else if (obj.get(position).getBody().equals("Record")
                || obj.get(position).getBody().startsWith("Record/")) {
            viewHolder.iv1.setImageResource(R.drawable.sound);
        } else if (obj.get(position).getBody().equals("Shop")
                || obj.get(position).getBody().startsWith("ShopList/")) {
            viewHolder.iv1.setImageResource(R.drawable.iconbasket);
        } else if (obj.get(position).getBody().equals("Video")
                || obj.get(position).getBody().startsWith("Video/")) {
            viewHolder.iv1.setImageResource(R.drawable.iconvideo);
        } else {
            viewHolder.iv1.setImageResource(R.drawable.pencil3);
        }

        // A nonzero checkName result is taken as the note having a reminder; getFirstRemind then
        // supplies one whose getWhen value new Date(long) reads as milliseconds since the epoch.
        final DataBaseHelper dh = DataBaseHelper.getHelper(context);
        if (dh.checkName(obj.get(position).getName()) != 0) {
            ObjectModel model = dh.getFirstRemind(obj.get(position).getName());
            viewHolder.iv4.setVisibility(View.VISIBLE);
            viewHolder.alarmTime.setVisibility(View.VISIBLE);
            // The reminder prints day before month, while the creation time above prints month
            // before day.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy");
            Date resultdate = new Date(model.getWhen());
            viewHolder.alarmTime.setText(sdf.format(resultdate));
        } else {
            SharedPreferences sPref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            boolean isPasswordChecker = sPref.getBoolean(obj.get(position).getName(),
                    false);
            // GONE rather than INVISIBLE, so a note without a reminder gives that space to the
            // other views; both views must be reset here because a recycled row may have shown a
            // reminder.
            viewHolder.iv4.setVisibility(View.GONE);
            viewHolder.alarmTime.setVisibility(View.GONE);
        }

        /* Перемещение заметки в выбранную папку */
        viewHolder.iv6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Move handler: lists the folders from the database, reversed, in a code4 dialog;
                // choosing one files the note under that folder's name and closes the dialog.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.code4);
                dialog.setTitle(R.string.folder);
                dialog.setCancelable(true);
                ListView listView = (ListView) dialog
                        .findViewById(R.id.listView1);
                ArrayList<ObjectModel> list1 = new ArrayList<ObjectModel>();
                list1 = dh.getFolders();
                // The order shown must match the lookup in onItemClick, which fetches and reverses
                // the folders again; if only one side reversed, a tap would file the note under a
                // different folder than the one tapped.
                Collections.reverse(list1);

                SimpleArrayAdapter adapter = new SimpleArrayAdapter(context,
                        list1);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parentView, View itemView,
                                            int folderPosition, long id) {
                        ArrayList<ObjectModel> list = new ArrayList<ObjectModel>();
                        list = dh.getFolders();
                        Collections.reverse(list);

                        // The folder is passed by name, and this handler itself does not refresh
                        // the note list.
                        dh.addFolderData(obj.get(position), list.get(folderPosition).getName());
                        //Close dialog
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        /* Функция удаления строки */
        viewHolder.iv2.setOnClickListener(new OnClickListener() {

            // Delete handler: the note is removed only when OK is pressed in the confirmation
            // dialog.
            @Override
            public void onClick(View v) {
                // Вылетает диалог подверждения
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.delete));
                builder.setMessage(context.getString(R.string.suredel));
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Удаление строки по имени
                                DataBaseHelper dh = DataBaseHelper
                                        .getHelper(context);
                                // Notes are deleted by name, so the name acts as the key. As
                                // "more -> delete" does, the pin, password and reminder go too.
                                // Afterwards the screen named by isMainActive is refreshed:
                                // MainActivity when it is set, CalendarActivity otherwise.
                                String del = obj.get(position).getName();
                                dh.removeObject(del);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(del + "_pinned", false)
                                        .putBoolean(del, false).putString(del + "pass", "").commit();
                                // The notification is cancelled with the name's hashCode, the same
                                // kind of value rename passes to pinObject when it re-pins a note.
                                dh.removeRemind(del);
                                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(del.hashCode());
                                if(AdsManager.getInstance().isMainActive)
                                    MainActivity.update();
                                else
                                    CalendarActivity.showList();
                            }
                        });
                builder.setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                // Back closes the dialog like Cancel, and nothing is deleted.
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                builder.show();
            }
        });

        viewHolder.btnMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes only the row position; whichever screen the isMainActive flag names
                // handles the menu.
                if(AdsManager.getInstance().isMainActive)
                    MainActivity.funcMore(position);
                else
                    CalendarActivity.funcMore(position);
            }
        });

        /* Условие для проверки, защищена ли заметка паролем или нет? */
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The password flag is keyed by the bare note name, the key that delete clears and rename
        // moves to the new name.
        boolean isPasswordChecker = sPref.getBoolean(obj.get(position).getName(), false);
        if (isPasswordChecker) {
            viewHolder.iv5.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv5.setVisibility(View.GONE);
        }

        //Если закреплена заметка, то отметка
        boolean isNotePinned = sPref.getBoolean(obj.get(position).getName() + "_pinned", false);
        // Keyed by name + "_pinned"; delete sets it false and rename moves it to the new name.
        if (isNotePinned) {
            viewHolder.pinIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pinIv.setVisibility(View.GONE);
        }

        /* Функция переименования строки */
        viewHolder.iv3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rename handler: an EditText prefilled with the current name; Save carries the
                // note's records over to the entered text.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.setname));
                LinearLayout ly = new LinearLayout(context);
                ly.setOrientation(LinearLayout.VERTICAL);
                final EditText edit = new EditText(context);
                ly.addView(edit);
                builder.setView(ly);
                edit.setText(obj.get(position).getName());

                builder.setPositiveButton(context.getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Сохранение нового имени
                                String title2 = edit.getText().toString();
                                DataBaseHelper dh = DataBaseHelper
                                        .getHelper(context);
                                SharedPreferences sPref = PreferenceManager
                                        .getDefaultSharedPreferences(context);
                                // Read under the old name before anything is renamed: every key
                                // below comes from obj's element, which keeps its old name unless
                                // the pinned branch renames it.
                                boolean isPasswordChecker = sPref.getBoolean(obj.get(position).getName(), false);
                                // Пароль переносится на новое имя, только если имя изменилось
                                if (isPasswordChecker && !title2.equals(obj.get(position).getName())) {
                                    // Four separate commits move the password: flag on under the
                                    // new name, flag off under the old, copy the stored pass
                                    // string, then blank the old one. The copy reads the old pass
                                    // before it is blanked, so those two steps cannot be swapped.
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit()
                                            .putBoolean(title2, true).commit();
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit()
                                            .putBoolean(obj.get(position).getName(), false).commit();
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit()
                                            .putString(title2 + "pass",
                                                    PreferenceManager.getDefaultSharedPreferences(context)
                                                            .getString(obj.get(position).getName() + "pass", ""))
                                            .commit();
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit()
                                            .putString(obj.get(position).getName() + "pass", "")
                                            .commit();
                                }
                                // The reminder follows the note, as in "more -> rename".
                                dh.updateRemind(obj.get(position).getName(), title2);
                                // updateRemind just above and updateObject here both look up the
                                // old name through obj's element, which is unchanged at this
                                // point; calling setName earlier would make them look up the new
                                // name instead.
                                dh.updateObject(obj.get(position).getName(),
                                        title2, obj.get(position));
                                // Taken after the database calls, yet still the old name, because
                                // the element is renamed only inside the pinned branch.
                                String oldName = obj.get(position).getName();
                                // Media files follow the note, as in "more -> rename".
                                CalendarActivity.renameNoteFile(obj.get(position).getBody(), oldName, title2);
                                // A pinned note is pinned again under its new name.
                                if (sPref.getBoolean(oldName + "_pinned", false) && !title2.equals(oldName)) {
                                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(oldName.hashCode());
                                    // The old pin notification was just cancelled by its old
                                    // hashCode; the flag moves to the new key, and the note is
                                    // pinned again with the new name's hashCode, the value delete
                                    // later cancels.
                                    sPref.edit().putBoolean(oldName + "_pinned", false).putBoolean(title2 + "_pinned", true).commit();
                                    // The element is renamed only here, before pinObject, so the
                                    // re-posted pin carries the new name; an unpinned note keeps
                                    // its old name in this element.
                                    obj.get(position).setName(title2);
                                    CalendarActivity.pinObject(context, obj.get(position), title2.hashCode());
                                }
                                if(AdsManager.getInstance().isMainActive)
                                    MainActivity.update();
                                else
                                    CalendarActivity.showList();
                            }
                        });
                // Cancel leaves the note and all its keys unchanged.
                builder.setNegativeButton(
                        context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                builder.show();
            }
        });
        // Returned whether it was new or recycled; its tag still holds the ViewHolder for the next
        // reuse.
        return rowView;
    }

}
