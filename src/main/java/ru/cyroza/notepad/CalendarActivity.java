package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.shrikanthravi.collapsiblecalendarview.data.CalendarAdapter;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import ru.cyroza.notepad.adapters.ObjectArrayAdapter;
import ru.cyroza.notepad.models.ObjectModel;

public class CalendarActivity extends LocaleActivity  {

    /**
     * Set in onCreate and read by the static methods that take no context, such as showList,
     * funcMore(int) and pinObject(ObjectModel, int). None of them may run before an instance of
     * this screen has been created.
     */
    public static Context ctx;
    private Button addbtn;
    /**
     * Captured once in onCreate and never updated. setDefault always returns the calendar to this
     * day, so on later resumes it is the day the screen was created, not necessarily today.
     */
    private Calendar cal;
    private ImageButton btn_calendar;
    /**
     * Serves both as the showDialog id for the icon menu and as the menu id handed to
     * IconContextMenu.
     */
    private final int CONTEXT_MENU_ID = 1;
    private IconContextMenu iconContextMenu = null;
    Uri imageUri;
    private ImageView btn_home, btn_more;

    static File photoFile;
    /**
     * Request codes for startActivityForResult. SELECT_PHOTO is also passed to EasyImage as the
     * chooser type, and it is reused when GalleryTextActivity is started for a result.
     */
    private static final int CAM_REQUEST = 0, CAM_REQUEST2 = 1, SELECT_PHOTO = 2;
    /**
     * Dialog ids that onCreateDialog recognises.
     */
    private static final int IDD_BAD_IMPORT    = 5,
            IDD_BAD_PASS = 6;
    /**
     * Action ids attached to the icon menu entries and switched on in its click listener. The menu
     * adds 7 before 6, so the ids do not follow the order on screen.
     */
    private static final int MENU_ITEM_1_ACTION = 100,
        MENU_ITEM_2_ACTION = 102,
        MENU_ITEM_3_ACTION = 103,
        MENU_ITEM_4_ACTION = 104,
        MENU_ITEM_5_ACTION = 105,
    MENU_ITEM_6_ACTION = 106,
            MENU_ITEM_7_ACTION = 107,
     MENU_ITEM_8_ACTION = 108;

    /**
     * Adapter currently on listView1. Each showList call replaces it twice: first with an empty
     * list, then with the selected day's notes.
     */
    static ObjectArrayAdapter arr;
    /**
     * The selected day used for the new-note menu title. It is written by setDefault,
     * onPrepareDialog and the delayed pass of showList.
     */
    private static Day date;
    /**
     * Static so that the static showList and checkCalendarTag can read the selected day and add
     * event tags.
     */
    private static CollapsibleCalendar calendar;
    /**
     * Database helper from onCreate. showList uses it to load every note.
     */
    static DataBaseHelper dh;
    private static ListView listView1;
    private static TextView tv_not_found, tv_found_count;
    /**
     * After each delayed showList pass, this holds only the selected day's notes, in list order. A
     * row position therefore indexes it directly in the click listener and in funcMore. Between
     * the reload and the filter step it briefly holds every note.
     */
    static ArrayList<ObjectModel> object = new ArrayList<ObjectModel>();
    private static final String TAG = "CalendarActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Stored before any static helper can run; showList casts it to Activity when it builds
        // adapters.
        ctx = this;

        dh = DataBaseHelper.getHelper(this);
        calendar = (CollapsibleCalendar) findViewById(R.id.calendar);
        tv_not_found = (TextView) findViewById(R.id.tv_not_found);
        tv_found_count = (TextView) findViewById(R.id.tv_found_count);
        listView1 = (ListView) findViewById(R.id.listView1);
        btn_home = (ImageView) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CalendarActivity.this, MainActivity.class);
                // Opens the main screen without a transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        btn_more = (ImageView) findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CalendarActivity.this, MoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        addbtn = (Button) findViewById(R.id.addbtn);
        // Opens the managed icon-menu dialog. Before each showing, onPrepareDialog rewrites its
        // title with the currently selected day.
        addbtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showDialog(CONTEXT_MENU_ID);
            }

        });
        cal = Calendar.getInstance();
        btn_calendar = (ImageButton) findViewById(R.id.btn_calendar);
        // Jumps the calendar back to the day held in cal and reloads the list for it.
        btn_calendar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setDefault();
            }
        });
        // Entries appear in the order they are added. Each carries one of the MENU_ITEM ids that
        // the click listener below switches on.
        iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
        iconContextMenu.addItem(getResources(), getString(R.string.note), R.drawable.pencil3, MENU_ITEM_1_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.pic), R.drawable.color2, MENU_ITEM_2_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.photo), R.drawable.camera1, MENU_ITEM_3_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.phototext), R.drawable.textcamera, MENU_ITEM_4_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.record), R.drawable.sound, MENU_ITEM_5_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.shoplist), R.drawable.iconbasket, MENU_ITEM_7_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.gallery), R.drawable.icongallary, MENU_ITEM_6_ACTION);
        iconContextMenu.addItem(getResources(), getString(R.string.video), R.drawable.iconvideo, MENU_ITEM_8_ACTION);

        // Only a day selection does any work: it reloads and filters the list for the new day.
        // Month and week changes leave the list as it was.
        calendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                showList();
            }

            @Override
            public void onItemClick(View v) {

            }

            @Override
            public void onDataUpdate() {

            }

            @Override
            public void onMonthChange() {}

            @Override
            public void onWeekChange(int position) {

            }
        });

        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // A new note gets the calendar's selected day, combined with the current
                // wall-clock time of day.
                Day selectedItem = calendar.getSelectedDay();

                // A fresh Calendar for the current moment. It shadows the cal field, which stays
                // at the startup day.
                Calendar cal = Calendar.getInstance();

                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int seconds = cal.get(Calendar.SECOND);

                String time = null;

                // Pads each time field to two digits: 7 becomes "07", and 12 stays "12".
                String hourPlus = hour <= 9 ? "0" + hour : hour + "";
                String minutesPlus = minute <= 9 ? "0" + minute : minute + "";
                String secondsPlus = seconds <= 9 ? "0" + seconds : seconds + "";
                // Builds HH:mm:ss followed by month-day-year, with month and day unpadded. Day
                // months count from zero here, because setDefault fills them from Calendar.MONTH;
                // hence the plus one. At 09:05:07 with 3 March 2024 selected, the stamp is
                // "09:05:07 3-3-2024".
                time = String.format("%s:%s:%s %s-%s-%s",hourPlus, minutesPlus, secondsPlus, (selectedItem.getMonth() + 1), selectedItem.getDay(), selectedItem.getYear() );
                // Text, drawing, record, shop-list and video entries open their editor at once,
                // with "new" and the stamp. The camera and gallery entries first fetch an image
                // and open the editor from onActivityResult.
                switch (menuId) {
                    case MENU_ITEM_1_ACTION:
                    {
                        Intent intent = new Intent(CalendarActivity.this, AddActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("dateCalendar", time);
                        startActivity(intent);
                    }
                    break;

                    case MENU_ITEM_2_ACTION:
                    {
                        Intent intent = new Intent(CalendarActivity.this, PictureActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("dateCalendar", time);
                        startActivity(intent);
                    }
                    break;

                    case MENU_ITEM_3_ACTION:
                    {
                        final String CAMERA_IMAGES_FOLDER = "Notepad";
                        Intent cam_new = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The output file lives in the static photoFile so onActivityResult can still
                        // find it after the camera returns.
                        File _file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_IMAGES_FOLDER);
                        if (!_file.exists()) {
                            _file.mkdir();
                        }
                        try
                        {
                            photoFile = MainActivity.photoFile = File.createTempFile( "cameraimg", ".jpg", _file);
                        }
                        catch (IOException e)
                        {
                            // No file for the photo: the camera is not opened.
                            e.printStackTrace();
                            break;
                        }
                        // The camera app receives a content URI from the FileProvider under the
                        // given authority, not a raw file path.
                        Uri outputDir = FileProvider.getUriForFile(
                                CalendarActivity.this,
                                "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile
                        );

                        cam_new.putExtra(MediaStore.EXTRA_OUTPUT, outputDir);
                        cam_new.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Grants read and write on that URI to every activity that can handle the
                        // capture intent, so whichever camera app takes the request can write the
                        // photo into the file.
                        List resInfoList = getPackageManager().queryIntentActivities(cam_new, PackageManager.MATCH_DEFAULT_ONLY);
                        for (Object aResInfoList : resInfoList) {
                            String packageName = ((ResolveInfo) aResInfoList).activityInfo.packageName;
                            grantUriPermission(packageName, outputDir, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }


                        // The result comes back in onActivityResult under CAM_REQUEST, which
                        // decodes photoFile and opens CameraActivity.
                        startActivityForResult(cam_new, CAM_REQUEST);
                    }
                    break;

                    // Same capture setup as the photo entry. Only the request code differs, so
                    // onActivityResult opens CameraTextActivity instead.
                    case MENU_ITEM_4_ACTION:
                    {
                        final String CAMERA_IMAGES_FOLDER = "Notepad";
                        Intent cam_new = new Intent("android.media.action.IMAGE_CAPTURE");
                        File _file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_IMAGES_FOLDER);
                        if (!_file.exists()) {
                            _file.mkdir();
                        }
                        try
                        {
                            photoFile = MainActivity.photoFile = File.createTempFile( "cameraimg", ".jpg", _file);
                        }
                        catch (IOException e)
                        {
                            // No file for the photo: the camera is not opened.
                            e.printStackTrace();
                            break;
                        }
                        Uri outputDir = FileProvider.getUriForFile(
                                CalendarActivity.this,
                                "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile
                        );
                        cam_new.putExtra(MediaStore.EXTRA_OUTPUT, outputDir);
                        cam_new.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        List resInfoList = getPackageManager().queryIntentActivities(cam_new, PackageManager.MATCH_DEFAULT_ONLY);
                        for (Object aResInfoList : resInfoList) {
                            String packageName = ((ResolveInfo) aResInfoList).activityInfo.packageName;
                            grantUriPermission(packageName, outputDir, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        startActivityForResult(cam_new, CAM_REQUEST2);
                    }
                    break;

                    case MENU_ITEM_5_ACTION:
                    {
                        Intent intent = new Intent(CalendarActivity.this, RecordActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("dateCalendar", time);
                        startActivity(intent);
                    }
                    break;

                    case MENU_ITEM_6_ACTION:
                    {
                        // The chooser's result arrives in onActivityResult under the library's own
                        // request code; SELECT_PHOTO is passed here as its type argument.
                        EasyImage.openChooserWithGallery(CalendarActivity.this, "Select Picture", SELECT_PHOTO);
                    }
                    break;

                    case MENU_ITEM_7_ACTION:
                    {
                        Intent intent = new Intent(CalendarActivity.this, BuyActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("dateCalendar", time);
                        startActivity(intent);
                    }
                    break;

                    case MENU_ITEM_8_ACTION:
                    {
                        Intent intent = new Intent(CalendarActivity.this, VideoActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("dateCalendar", time);
                        startActivity(intent);
                    }
                    break;
                }
            }
        });

        // Opens the tapped note in the editor that matches its body tag. position indexes object,
        // which showList keeps in step with the rows on screen.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
                Log.e("Main ListView", "Click");

                // A note counts as locked when a boolean stored under its bare name is true. Its
                // password is stored under the name followed by "pass".
                boolean pass = PreferenceManager.getDefaultSharedPreferences(CalendarActivity.this).getBoolean(object.get(position).getName(), false);

                if (pass)
                {


                    // Password prompt built from the code2 layout. It is cancelable, so pressing
                    // back closes it without opening the note.
                    final Dialog dialog = new Dialog(CalendarActivity.this);
                    dialog.setContentView(R.layout.code2);
                    dialog.setTitle(R.string.confirmpass);

                    dialog.setCancelable(true);

                    final EditText value = (EditText) dialog.findViewById(R.id.editText1);
                    Button ok = (Button) dialog.findViewById(R.id.button1);

                    ok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Compares the typed text with the stored password exactly, case
                            // included. If no password is stored, the default empty string is
                            // compared, so an empty entry opens the note.
                            String readpass = value.getText().toString();
                            String savedpass = PreferenceManager.getDefaultSharedPreferences(CalendarActivity.this).getString(object.get(position).getName() + "pass", "");

                            if (readpass.equals(savedpass))
                            {
                                // A body tag matches as the exact word or as the word followed by
                                // a slash; for example, "Camera/x" opens CameraActivity. Shop
                                // lists match "Shop" or a "ShopList/" prefix. Any other body,
                                // plain text included, opens AddActivity. Every branch passes the
                                // same five extras, with new set to false.
                                if (object.get(position).getBody().equals("drawing") || object.get(position).getBody().startsWith("drawing/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, PictureActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else if (object.get(position).getBody().equals("Camera") || object.get(position).getBody().startsWith("Camera/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, CameraActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else if (object.get(position).getBody().equals("PhotoText") || object.get(position).getBody().startsWith("PhotoText/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, CameraTextActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else if (object.get(position).getBody().equals("GalleryText") || object.get(position).getBody().startsWith("GalleryText/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, GalleryTextActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else if (object.get(position).getBody().equals("Record") || object.get(position).getBody().startsWith("Record/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, RecordActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else if (object.get(position).getBody().equals("Shop") || object.get(position).getBody().startsWith("ShopList/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, BuyActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else if (object.get(position).getBody().equals("Video") || object.get(position).getBody().startsWith("Video/"))
                                {
                                    Intent intent = new Intent(CalendarActivity.this, VideoActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(CalendarActivity.this, AddActivity.class);
                                    intent.putExtra("new", false);
                                    intent.putExtra("name", object.get(position).getName());
                                    intent.putExtra("body", object.get(position).getBody());
                                    intent.putExtra("color", object.get(position).getColor());
                                    intent.putExtra("date", object.get(position).getDate());
                                    startActivity(intent);
                                }
                            }
                            else
                            {
                                // On a wrong password, shows the cached bad-password dialog; the
                                // prompt itself still closes below.
                                showDialog(IDD_BAD_PASS);
                            }

                            // Runs for both outcomes, so after a failed try the row must be tapped
                            // again to retry.
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
                else
                {
                    // Unlocked notes skip the prompt and go through the same tag dispatch as
                    // above.
                    if (object.get(position).getBody().equals("drawing") || object.get(position).getBody().startsWith("drawing/"))
                    {
                        Intent intent = new Intent(CalendarActivity.this, PictureActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else if (object.get(position).getBody().equals("Camera") || object.get(position).getBody().startsWith("Camera/"))
                    {

                        Intent intent = new Intent(CalendarActivity.this, CameraActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else if (object.get(position).getBody().equals("PhotoText") || object.get(position).getBody().startsWith("PhotoText/"))
                    {
                        Intent intent = new Intent(CalendarActivity.this, CameraTextActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else if (object.get(position).getBody().equals("GalleryText") || object.get(position).getBody().startsWith("GalleryText/"))
                    {
                        Intent intent = new Intent(CalendarActivity.this, GalleryTextActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else if (object.get(position).getBody().equals("Record") || object.get(position).getBody().startsWith("Record/"))
                    {
                        Intent intent = new Intent(CalendarActivity.this, RecordActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else if (object.get(position).getBody().equals("Shop") || object.get(position).getBody().startsWith("ShopList/"))
                    {
                        Intent intent = new Intent(CalendarActivity.this, BuyActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else if (object.get(position).getBody().equals("Video") || object.get(position).getBody().startsWith("Video/"))
                    {
                        Intent intent = new Intent(CalendarActivity.this, VideoActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(CalendarActivity.this, AddActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", object.get(position).getName());
                        intent.putExtra("body", object.get(position).getBody());
                        intent.putExtra("color", object.get(position).getColor());
                        intent.putExtra("date", object.get(position).getDate());
                        startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().isMainActive = false;
        setDefault();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The stamp is built before the switch, in the same form the icon menu uses, so every
        // branch below can hand it to its editor. With 25 December selected at 14:30:00, it reads
        // "14:30:00 12-25-2024".
        Day selectedItem = calendar.getSelectedDay();

        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        String hourPlus = hour <= 9 ? "0" + hour : hour + "";
        String minutesPlus = minute <= 9 ? "0" + minute : minute + "";
        String secondsPlus = seconds <= 9 ? "0" + seconds : seconds + "";
        final String time = String.format("%s:%s:%s %s-%s-%s",hourPlus, minutesPlus, secondsPlus, (selectedItem.getMonth() + 1), selectedItem.getDay(), selectedItem.getYear() );

        // For both camera requests, a result other than RESULT_OK leaves the screen as it was and
        // opens no editor.
        switch (requestCode) {

            case CAM_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Decodes at one third of the width and height, so about 1/9 of the pixels.
                    // The bitmap is kept in the static MainActivity.cambmp rather than passed through the
                    // intent.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inDither = false;
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = 3;
                    opt.mCancel = false;
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    MainActivity.cambmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), opt);

                    Intent intent = new Intent(CalendarActivity.this, CameraActivity.class);
                    intent.putExtra("new", true);
                    intent.putExtra("dateCalendar", time);
                    startActivity(intent);
                }
                break;
            case CAM_REQUEST2:
                if (resultCode == RESULT_OK) {

                    // Nothing is decoded here; only the file path in photoFile carries the capture
                    // forward.
                    Intent intent = new Intent(CalendarActivity.this, CameraTextActivity.class);
                    intent.putExtra("new", true);
                    intent.putExtra("dateCalendar", time);
                    startActivity(intent);

                }
                break;

            // result of the EasyImage chooser
            case 7460: {

                // EasyImage resolves the picked file and calls back on success. The error callback
                // is empty, so a failed pick opens no editor.
                EasyImage.handleActivityResult(requestCode, resultCode, imageReturnedIntent, CalendarActivity.this, new DefaultCallback() {
                    @Override
                    public void onImagePicked(File file, EasyImage.ImageSource source, int type) {

                        // Decoded by decodeFile below, which downsamples by a power of two toward
                        // 1024 pixels on the longer side. The bitmap is handed over through
                        // MainActivity.cambmp, as on the camera path.
                        MainActivity.cambmp = decodeFile(file);

                        Intent intent = new Intent(CalendarActivity.this, GalleryTextActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("dateCalendar", time);
                        startActivityForResult(intent, SELECT_PHOTO);
                    }

                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

                    }

                });
            }
            break;

        }
    }

    /**
     * Target size in pixels for the longer side of a picked image. decodeFile downsamples only
     * when either side exceeds it.
     */
    public int IMAGE_MAX_SIZE = 1024;

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
     * size chosen from the longer side. If opening or reading the file throws an IOException,
     * whatever b holds at that moment is returned, which is null when the first pass fails.
     */
    private Bitmap decodeFile(File f) {

        Bitmap b = null;
        int scale = 1;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no pixel
            // memory is allocated.
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // scale is 2 raised to round(log2(longer side / 1024)). For 4000x3000, 4000/1024 is
            // about 3.9, whose log2 is about 1.97; that rounds to 2, so scale is 4 and the result
            // is 1000x750. For a 1500-pixel side, log2 is about 0.55, which rounds to 1, so scale
            // is 2. Sides of 1024 or less keep scale 1.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(2, (int) Math
                        .round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = scale;
            mOptions.inDither = false;
            mOptions.inPurgeable = true;
            mOptions.inInputShareable = true;
            mOptions.inTempStorage = new byte[16 * 1024];

            // The stream is reopened because the bounds pass has already consumed the first one.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, mOptions);
            fis.close();

        } catch (IOException e) {

        }

        return b;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once and then cached, so this title is only the first one.
        // onPrepareDialog rewrites it on every showing. The static date must be set before the
        // first showDialog(CONTEXT_MENU_ID); setDefault does that.
        if (id == CONTEXT_MENU_ID) return iconContextMenu.createMenu(getString(R.string.new_date)+ " " + date.getDay()+  "-" +(date.getMonth()+1) + "-" + date.getYear());

        // Built on the first wrong password and then reused by every later showDialog with this
        // id.
        if (id == IDD_BAD_PASS)
        {

            AlertDialog.Builder adb=new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.setpass));
            adb.setMessage(getString(R.string.wrongpass));
            adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(IDD_BAD_IMPORT);
                }
            });

            adb.setCancelable(true);
            return adb.create();
        }

        if (id == IDD_BAD_IMPORT)
        {
            AlertDialog.Builder adb=new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.backup));
            adb.setMessage(getString(R.string.badimport));
            adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(IDD_BAD_IMPORT);
                }
            });

            adb.setCancelable(true);
            return adb.create();
        }

        else return super.onCreateDialog(id);
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of a managed dialog, but only the icon menu is updated. The
        // title puts the day first, so 3 December 2024 shows as "3-12-2024", unlike the
        // month-first note stamp.
        if(id == CONTEXT_MENU_ID){
            date = calendar.getSelectedDay();
            dialog.setTitle(getString(R.string.new_date)+ " " + date.getDay() + "-" + (date.getMonth()+1) + "-" + date.getYear());
        }
        super.onPrepareDialog(id, dialog);}

    /**
     * Static, so it depends on ctx, the views, dh and calendar all having been set by onCreate. It
     * clears the list at once, then fills it in a delayed pass 500 ms later.
     */
    public static void showList()
    {

        // Shows an empty list and the not-found text until the delayed pass replaces them.
        arr = new ObjectArrayAdapter((Activity)ctx, new ArrayList<ObjectModel>(), true);
        listView1.setAdapter(arr);
        tv_not_found.setVisibility(View.VISIBLE);
        tv_found_count.setVisibility(View.GONE);


        // new Handler() binds to the calling thread's Looper. showList must therefore be called
        // from a thread that has one, such as the main thread that owns these views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Reloads every note from the database on each pass, replacing whatever object
                // held before.
                object = dh.getNotes();
                // Every day with a note is tagged, before the list narrows to the selected day.
                checkCalendarTag();
                date = calendar.getSelectedDay();
                // Uses the same unpadded M-d-yyyy form as the "dateCalendar" stamp. For example, 3
                // March 2024 gives "3-3-2024". The notes' zero-padded dates such as "03-03-2024"
                // are compared without the padding.
                String time = (date.getMonth()+1) + "-" + date.getDay() + "-" + date.getYear();

                ArrayList<ObjectModel> list = new ArrayList<>();

                for (ObjectModel obj : object)
                {

                    // Takes the part after the first space of the stored date and splits it on
                    // dashes into month, day and year. parseInt drops leading zeros from month and
                    // day; the year is compared as text. A date with no space, or with a
                    // non-numeric month or day, throws here.
                    String[] day = obj.getDate().split(" ")[1].split("-");
                    if(time.equals(Integer.parseInt(day[0]) + "-" + Integer.parseInt(day[1]) + "-" + day[2]))
                    {
                        list.add(obj);
                    }

                }

                // The count label is the number followed by a space and the localized note_found
                // string.
                if(list.size() > 0)
                {
                    tv_not_found.setVisibility(View.GONE);
                    tv_found_count.setVisibility(View.VISIBLE);
                    tv_found_count.setText(String.format("%d%s", list.size(), " " + ctx.getString(R.string.note_found)));
                }
                else
                {
                    tv_not_found.setVisibility(View.VISIBLE);
                    tv_found_count.setVisibility(View.GONE);
                }
                // object is swapped for the filtered list together with the adapter. That keeps
                // row positions and object indexes in step for the click listener and for
                // funcMore.
                arr = new ObjectArrayAdapter((Activity)ctx, list, true);
                object = list;
                listView1.setAdapter(arr);
            }
        }, 500);


    }

    /**
     * Resets the calendar to the day in cal: it gives the calendar a fresh CalendarAdapter built
     * from cal, selects that day, records it in date, then tags days and reloads the list.
     */
    public void setDefault(){

        final CalendarAdapter adapter = new CalendarAdapter(this,cal);
        adapter.refresh();
        calendar.setAdapter(adapter);
        calendar.setSelectedItem(new Day(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get((Calendar.DAY_OF_MONTH))));
        date = calendar.getSelectedDay();
        // Tags days from whatever object holds now, which after an earlier showList is only one
        // day's notes. showList tags again once it has reloaded all notes.
        checkCalendarTag();
        showList();
    }

    /**
     * Adds an event marker on the calendar widget for the date of each note in object. Stored
     * dates are parsed as HH:mm:ss MM-dd-yyyy; a note whose date fails to parse is logged and gets
     * no marker. Markers already added are not removed here.
     */
    public static void checkCalendarTag()
    {
        for (ObjectModel obj : object)
        {
            try {
                Calendar calendar1 = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
                java.util.Date date = format.parse(obj.getDate());
                calendar1.setTime(date);
                calendar.addEventTag(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH)  );
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Runs the note actions for a row of this screen. It uses the static ctx and the day-filtered
     * object list, and refreshes with showList after a change.
     */
    public static void funcMore(final int position)
    {
        funcMore(ctx, object, position, new Runnable() {
            @Override
            public void run() {
                showList();
            }
        });
    }

    /**
     * The same actions for the note at position in the given list, shown on ctx; showList
     * refreshes that list afterwards. The main screen shares them this way.
     */
    static void funcMore(final Context ctx, final ArrayList<ObjectModel> object, final int position, final Runnable showList)
    {
        // finalObj is captured when the menu opens. The reminder and delete handlers instead read
        // object.get(position) again when they are tapped.
        final DataBaseHelper dh = DataBaseHelper.getHelper(ctx);
        final ObjectModel finalObj = object.get(position);

        String pinText = "";
        // The second entry's label follows the pin flag, which is stored under the name followed
        // by "_pinned".
        if(!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(finalObj.getName() + "_pinned", false))
            pinText = ctx.getString(R.string.pin);
        else
            pinText = ctx.getString(R.string.unpin);

        // The item order fixes the meaning of which: 0 rename, 1 pin or unpin, 2 reminder, 3
        // delete.
        CharSequence[] str = {ctx.getString(R.string.edit), pinText, ctx.getString(R.string.reminder), ctx.getString(R.string.delete)};

        AlertDialog.Builder dialogItems = new AlertDialog.Builder(ctx);
        dialogItems.setTitle(ctx.getString(R.string.chooseaction));
        dialogItems.setItems(str, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0)
                {
                    //Rename
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(ctx.getString(R.string.setname));
                    LinearLayout ll = new LinearLayout(ctx);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    final EditText edit = new EditText(ctx);
                    ll.addView(edit);
                    builder.setView(ll);

                    // The rename field starts with the current name.
                    edit.setText(finalObj.getName());

                    builder.setPositiveButton(ctx.getString(R.string.save), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The new name is taken exactly as typed. An unchanged name still
                            // rewrites the records, but the old keys are kept.
                            String name = edit.getText().toString();
                            String oldName = finalObj.getName();

                            DataBaseHelper dbHelper = DataBaseHelper.getHelper(ctx);

                            // Reminder records are updated with the old and new names before the
                            // note record itself.
                            dbHelper.updateRemind(oldName, name);

                            // For a locked note, the lock flag and the password are copied to the
                            // new name. The password is read through finalObj.getName(), which
                            // still returns the old name because setName runs later.
                            if(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(oldName, false))
                            {
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(name, true).commit();
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(name + "pass", PreferenceManager.getDefaultSharedPreferences(ctx).getString(finalObj.getName() + "pass", "")).commit();
                            }

                            // Also keyed by the old name, since finalObj has not been renamed yet
                            // at this point.
                            dbHelper.updateObject(finalObj.getName(), name, finalObj);

                            // Renames the note's media file in the Notepad folder so that it
                            // matches the new name.
                            renameNoteFile(finalObj.getBody(), oldName, name);

                            // A pinned note's notification id is the hash of its name. The old
                            // notification is cancelled, and a new one is posted under the new
                            // name's hash, with a tap intent that carries the new name.
                            if(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(oldName + "_pinned", false))
                            {
                                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(oldName.hashCode());

                                finalObj.setName(name);
                                pinObject(ctx, finalObj, name.hashCode());

                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(name + "_pinned", true).commit();
                            }

                            // the old keys are only cleared when the name really changed
                            if (!name.equals(oldName))
                            {
                                // The old keys are set to false or to an empty string rather than
                                // removed.
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(oldName + "_pinned", false).commit();

                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(oldName, false).commit();
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(oldName + "pass", "").commit();
                            }

                            // Refreshes the caller's list; from this screen that is showList.
                            showList.run();

                        }
                    });

                    builder.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    builder.show();
                }
                else if (which == 1)
                {

                    // Pinning posts an ongoing notification whose id is name.hashCode(); unpinning
                    // cancels that same id. The flag is written after the notification call, and
                    // the list is refreshed in both branches.
                    if(!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(finalObj.getName() + "_pinned", false))
                    {
                        pinObject(ctx, finalObj, finalObj.getName().hashCode());

                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(finalObj.getName() + "_pinned", true).commit();
                        showList.run();
                    }
                    else
                    {
                        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(finalObj.getName().hashCode());

                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(finalObj.getName() + "_pinned", false).commit();
                        showList.run();
                    }
                }
                else if (which == 2)
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(ctx.getString(R.string.remind));
                    String[] items = {
                            ctx.getString(R.string.r5m),
                            ctx.getString(R.string.r15m),
                            ctx.getString(R.string.r25m),
                            ctx.getString(R.string.r60m),
                            ctx.getString(R.string.rchoose),
                    };
                    // Choices 0 to 3 add fixed offsets to the current time; choice 4 opens a date
                    // and time picker.
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            // Read from the list when a reminder choice is tapped, not when the
                            // action menu opened.
                            final ObjectModel finalOm = object.get(position);

                            if(item == 0)
                            {
                                // when holds an absolute epoch time in milliseconds: 5 * 60 * 1000
                                // is 300000 ms from now. The other presets add 900000, 1500000 and
                                // 3600000 ms.
                                finalOm.setWhen(System.currentTimeMillis() + 5 * 60 * 1000);
                                dh.addRemind(finalOm);
                                showList.run();
                            }
                            else if(item == 1)
                            {
                                finalOm.setWhen(System.currentTimeMillis() + 15 * 60 * 1000);
                                dh.addRemind(finalOm);
                                showList.run();
                            }
                            else if(item == 2)
                            {
                                finalOm.setWhen(System.currentTimeMillis() + 25 * 60 * 1000);
                                dh.addRemind(finalOm);
                                showList.run();
                            }
                            else if(item == 3)
                            {
                                finalOm.setWhen(System.currentTimeMillis() + 60 * 60 * 1000);
                                dh.addRemind(finalOm);
                                showList.run();
                            }
                            else if(item == 4)
                            {
                                final Dialog dialogRemind = new Dialog(ctx);
                                dialogRemind.setContentView(R.layout.settime);
                                dialogRemind.setTitle(R.string.rchoose);

                                dialogRemind.setCancelable(true);

                                final DatePicker dp = (DatePicker) dialogRemind.findViewById(R.id.datePicker1);
                                final TimePicker tp = (TimePicker) dialogRemind.findViewById(R.id.timePicker1);
                                // getCurrentHour returns 0 to 23, which is the range HOUR_OF_DAY
                                // takes.
                                tp.setIs24HourView(true);

                                Button ok = (Button) dialogRemind.findViewById(R.id.button1);
                                Button cancel = (Button) dialogRemind.findViewById(R.id.button2);

                                ok.setOnClickListener(new View.OnClickListener() {

                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onClick(View v) {

                                        // Starts from the current moment and overwrites date, hour
                                        // and minute. The seconds and milliseconds of the current
                                        // moment therefore carry into the reminder time.
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                                        calendar.set(Calendar.MONTH, dp.getMonth());
                                        calendar.set(Calendar.YEAR, dp.getYear());
                                        calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                                        calendar.set(Calendar.MINUTE, tp.getCurrentMinute());

                                        finalOm.setWhen(calendar.getTime().getTime());
                                        dh.addRemind(finalOm);
                                        dialogRemind.dismiss();
                                        showList.run();

                                    }
                                });

                                cancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogRemind.dismiss();
                                    }
                                });

                                dialogRemind.show();

                            }


                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else if (which == 3)
                {
                    // Asks for confirmation before deleting; Cancel or back leaves everything
                    // unchanged.
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(ctx);
                    deleteDialog.setTitle(ctx.getString(R.string.delete));
                    deleteDialog.setMessage(ctx.getString(R.string.suredel));
                    deleteDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DataBaseHelper dbHelper = DataBaseHelper.getHelper(ctx);
                            // The name is read again when OK is tapped. It is the key for the note
                            // record, the three preference keys and the reminders.
                            String del = object.get(position).getName();
                            dbHelper.removeObject(del);

                            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(del + "_pinned", false).commit();

                            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(del, false).commit();
                            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(del + "pass", "").commit();

                            dbHelper.removeRemind(del);
                            showList.run();
                            // Cancelling an id that has no notification has no effect, so this
                            // also runs for notes that were never pinned.
                            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(finalObj.getName().hashCode());

                        }
                    });

                    deleteDialog.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    deleteDialog.setCancelable(true);
                    deleteDialog.create();
                    deleteDialog.show();
                }
            }
        });
        AlertDialog alert = dialogItems.create();
        alert.show();
    }


    /**
     * Overload for callers without a context; it uses the static ctx set in onCreate.
     */
    public static void pinObject(ObjectModel om, int notID)
    {
        pinObject(ctx, om, notID);
    }

    /**
     * Posts an ongoing, silent notification under id notID; tapping it opens the note's editor, or
     * the password screen when the note is locked. notID is also the PendingIntent request code,
     * so each note keeps its own tap intent. Posting again with the same id replaces the earlier
     * notification.
     */
    public static void pinObject(Context ctx, ObjectModel om, int notID)
    {

        PendingIntent resultPendingIntent;

        Intent intent;

        int image;

        // Picks the target activity and the large icon by body tag, using the same tag rules as a
        // row tap. The extras match a row tap's, plus fromNotif.
        if (om.getBody().equals("drawing") || om.getBody().startsWith("drawing/")) {
            intent = new Intent(ctx, PictureActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);

            image = R.drawable.icon64draw;

        } else if (om.getBody().equals("Camera") || om.getBody().startsWith("Camera/")) {
            intent = new Intent(ctx, CameraActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);

            image = R.drawable.icon64photo;

        } else if (om.getBody().equals("PhotoText") || om.getBody().startsWith("PhotoText/")) {
            intent = new Intent(ctx, CameraTextActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);

            image = R.drawable.icon64phototext;

        }else if (om.getBody().equals("Record") || om.getBody().startsWith("Record/")) {
            intent = new Intent(ctx, RecordActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);

            image = R.drawable.icon64record;

        }else if (om.getBody().equals("Shop") || om.getBody().startsWith("ShopList/")) {
            intent = new Intent(ctx, BuyActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);
            image = R.drawable.icon64basket;
        }else if (om.getBody().equals("GalleryText") || om.getBody().startsWith("GalleryText/")) {
            intent = new Intent(ctx, GalleryTextActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);
            image = R.drawable.icon64gallery;
        }else if (om.getBody().equals("Video") || om.getBody().startsWith("Video/")) {
            intent = new Intent(ctx, VideoActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);
            image = R.drawable.icon64video;
        }  else {
            intent = new Intent(ctx, AddActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("date", om.getDate());
            intent.putExtra("name", om.getName());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);
            image = R.drawable.icon64text;

        }

        // A locked note opens PassActivity instead, with the same extras, and notID is stored in
        // AlarmController.pos.
        if(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(om.getName(), false))
        {
            AlarmController.pos = notID;

            intent = new Intent(ctx, PassActivity.class);
            intent.putExtra("new", false);
            intent.putExtra("name", om.getName());
            intent.putExtra("date", om.getDate());
            intent.putExtra("body", om.getBody());
            intent.putExtra("color", om.getColor());
            intent.putExtra("fromNotif", true);

        }

        // NEW_TASK lets the activity start from a notification tap outside any task. CLEAR_TOP
        // removes activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras.
        // Re-pinning under the same id therefore delivers the latest name and body.
        resultPendingIntent = PendingIntent.getActivity(ctx, notID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing and not auto-cancelled, so the notification stays after a tap until cancel is
        // called with notID.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.pushpin)
                .setContentTitle(ctx.getString(R.string.name_app))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), image))
                .setContentText(om.getName())
                .setAutoCancel(false)
                .setOngoing(true)
                .setVibrate(null)
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 on, a notification needs a channel. Calling createNotificationChannel
        // again with an existing id does not reset the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "NotepadChannel";
            CharSequence name = ctx.getString(R.string.pin);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

            // Configure the notification channel.
            mChannel.enableVibration(false);

            mChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(mChannel);

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        Notification notification = mBuilder.build();

        // Clears the default vibration and sound bits after build, in addition to
        // setVibrate(null).
        notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        notification.defaults &= ~Notification.DEFAULT_SOUND;

        notificationManager.notify(notID, notification);

    }


    /**
     * Media files are named after the note, under <external storage>/Notepad, so they must follow
     * a rename. Tags without a case here keep their file name. Also used by the row's rename.
     */
    public static void renameNoteFile(String body, String oldName, String name) {
        // Each case renames the name plus a fixed extension: .mp4 for video, .png for the
        // text-with-image kinds, .3gp for recordings. For example, renaming a "Record/..." note
        // from a to b moves a.3gp to b.3gp. Cases are tested with startsWith and no slash.
        if(body.startsWith("Video"))
            renameFile(oldName +".mp4", name + ".mp4");
        else if(body.startsWith("GalleryText"))
            renameFile(oldName +".png", name + ".png");
        else if(body.startsWith("CameraText"))
            renameFile(oldName +".png", name + ".png");
        else if(body.startsWith("Record"))
            renameFile(oldName +".3gp", name + ".3gp");
        else if(body.startsWith("PhotoText"))
            renameFile(oldName +".png", name + ".png");
    }

    /**
     * Renames a file inside the Notepad folder under external storage. If the folder or the old
     * file does not exist, nothing happens.
     */
    public static void renameFile(String unName, String lName)
    {
        File direct = new File(Environment.getExternalStorageDirectory()+"/Notepad/"); // Folder name

        if (direct.exists()) {
            File from      = new File(direct, unName);      //Old Name
            File to        = new File(direct,lName);      //New Name

            if(from.exists())
                from.renameTo(to);
        }

    }
}
