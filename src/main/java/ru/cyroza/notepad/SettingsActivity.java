/*
 * Settings screen for the notepad: a tappable list of options that export or import a backup, open
 * other settings screens, pick a language, record a birth date that sets the ad content rating,
 * show the ad consent form and restore purchases. onCreate builds the option labels, the billing
 * processor and the click dispatcher. Taps on the export and import entries start saveTask and
 * importTask, which run on a background thread and report through managed dialogs built in
 * onCreateDialog. A backup is a folder on external storage holding database.sql, with one REPLACE
 * statement per row each ended by a #SQLITE# marker, and data.zip with the files of the Notepad
 * folder. The import replays those statements through the database helper and unpacks the archive
 * back; the dh field, set at the end of onCreate, is shared by both tasks.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import ru.cyroza.notepad.adapters.RecyclerSettingsAdapter;
import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;
import ru.cyroza.notepad.utils.Compress;
import ru.cyroza.notepad.utils.LocaleHelper;
import ru.cyroza.notepad.utils.RecyclerItemClickListener;

/**
 * Also the billing callback target, so purchase and billing events from bp arrive in the overrides
 * further down.
 */
public class SettingsActivity extends LocaleActivity implements BillingProcessor.IBillingHandler {
    RecyclerSettingsAdapter adapter;
    /**
     * Labels shown in the list, in display order; the click handler finds the chosen option by
     * comparing the tapped label with string resources, so these must be built from the same
     * strings.
     */
    private String[] array;
    Button b_home, b_home_2, b_add, b_more, btn_calendar, b_more_2;

    DataBaseHelper dh;

    /**
     * Filled in by onCreateDialog the first time each progress dialog is shown, and dismissed from
     * the matching task's onPostExecute.
     */
    ProgressDialog ImportProgress, SaveProgress;
    /**
     * Ids passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    private static final int IDD_SAVE_PROGRESS = 2;
    private static final int IDD_IMPORT_PROGRESS = 3;

    private static final int IDD_SUC_BACKUP = 3;
    private static final int IDD_SUC_IMPORT = 4;
    private static final int IDD_BAD_IMPORT = 5;

    // Shape of the rows written by saveTask: a REPLACE INTO one of the backed-up tables with quoted values only
    private static final Pattern BACKUP_ROW = Pattern.compile(
            "REPLACE INTO (?:Buy|Notes|Remind|Folders|FoldersData)\\(`\\w+`(?:, ?`\\w+`)*\\) VALUES \\('[^']*(?:''[^']*)*'(?:,'[^']*(?:''[^']*)*')*\\);");
    private RecyclerView recyclerView;
    ConsentForm form;

    /**
     * Created and initialized in onCreate; it also gets the first look at every activity result.
     */
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.menu_settings));

        b_home_2 = findViewById(R.id.btn_home_2);
        b_more_2 = findViewById(R.id.btn_more_2);

        b_home = findViewById(R.id.btn_home);
        b_more = findViewById(R.id.btn_more);

        b_add = findViewById(R.id.addbtn);
        b_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(0,0);
            }
        });

        btn_calendar = findViewById(R.id.btn_calendar);


        // Toolbar buttons not used on this screen are hidden; the home listener above stays
        // attached but a GONE view cannot be tapped.
        b_home.setVisibility(View.GONE);
        b_more.setVisibility(View.GONE);
        b_add.setVisibility(View.GONE);
        btn_calendar.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycler_settings);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // In the EEA or an unknown region the list gets an extra data protection entry and the
        // consent form is prepared; showConsent relies on this, since its entry exists only when
        // form was built here.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            array = new String[] {getString(R.string.exportto),
                    getString(R.string.importto), getString(R.string.sync), getString(R.string.nottool), getString(R.string.age), getString(R.string.decline_pp), getString(R.string.dataprotection), getString(R.string.tv_restore_purchase_text), getString(R.string.note_settings), getString(R.string.language)};

            prepareForm();
        }else {
            array = new String[]{getString(R.string.exportto),
                    getString(R.string.importto), getString(R.string.sync), getString(R.string.nottool), getString(R.string.age), getString(R.string.decline_pp), getString(R.string.tv_restore_purchase_text), getString(R.string.note_settings), getString(R.string.language)};
        }

        // initialize() starts the billing connection; onBillingInitialized is called back once it
        // is ready.
        bp = new BillingProcessor(this, "YOUR LICENSE KEY FROM GOOGLE PLAY CONSOLE HERE", this);
        bp.initialize();

        adapter = new RecyclerSettingsAdapter(this, array);

        recyclerView.setAdapter(adapter);
        // Items are resolved by label, not index, because the two label arrays differ: index 6 is
        // data protection in the EEA list but restore purchases in the other one.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                if (array[position].equals(getString(R.string.exportto))) {
                   new saveTask().execute();
                }else if (array[position].equals(getString(R.string.importto))) {
                    new importTask().execute();
                } else if (array[position].equals(getString(R.string.sync))) {

                    Intent intent = new Intent(SettingsActivity.this, SyncActivity.class);

                    startActivity(intent);
                } else if (array[position].equals(getString(R.string.nottool))) {

                    Intent intent = new Intent(SettingsActivity.this, ToolbarSettingsActivity.class);

                    startActivity(intent);
                } else if (array[position].equals(getString(R.string.reminders))) {

                    Intent intent = new Intent(SettingsActivity.this, DailyReviewActivity.class);

                    startActivity(intent);
                }else if (array[position].equals(getString(R.string.age))) {
                    showBDPicker();

                }else if (array[position].equals(getString(R.string.decline_pp))) {
                    // commit writes the flag synchronously, so it is stored before StartActivity
                    // is launched and this screen finishes.
                    PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean("privacyShown", false).commit();

                    startActivity(new Intent(SettingsActivity.this, StartActivity.class));
                    finish();
                }else if (array[position].equals(getString(R.string.dataprotection))) {
                    showConsent();
                }else if (array[position].equals(getString(R.string.tv_restore_purchase_text))) {

                    // loadOwnedPurchasesFromGoogle reports whether owned purchases were fetched;
                    // only then is the premium state checked, and every other outcome shows the
                    // not-restored message.
                    if (bp.loadOwnedPurchasesFromGoogle()) {
                        if(AdsManager.getInstance().isPremium(SettingsActivity.this))
                            Toast.makeText(SettingsActivity.this, getString(R.string.purchaserestored), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(SettingsActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SettingsActivity.this, getString(R.string.purchaserestored2), Toast.LENGTH_LONG).show();
                    }

                }else if (array[position].equals(getString(R.string.note_settings))) {

                    Intent intent = new Intent(SettingsActivity.this, NoteSettings.class);

                    startActivity(intent);
                }else if (array[position].equals(getString(R.string.language))) {

                    langPicker();
                }
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        })
        );

        // Fetched last in onCreate; both tasks use it only after a tap, by which time it is set.
        dh = DataBaseHelper.getHelper(SettingsActivity.this);
    }



    /**
     * Shows a single-choice dialog of system, English and Russian; picking one stores the language
     * through LocaleHelper and then offers a restart.
     */
    public void langPicker()  {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.language));
        final CharSequence langs[] = {getString(R.string.syslanguage), getString(R.string.enlanguage), getString(R.string.rulanguage)};
        // Any stored language other than "en" or "ru" leaves the system entry, index 0, checked.
        int checkedItem = 0;

        if(LocaleHelper.getLanguage(this).equals("en"))
        {
            checkedItem = 1;
        }
        else
        if(LocaleHelper.getLanguage(this).equals("ru"))
        {
            checkedItem = 2;
        }

        builder.setSingleChoiceItems(langs, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0) {
                    // The system entry stores the device's current default language code rather
                    // than clearing the setting.
                    LocaleHelper.setLocale(SettingsActivity.this, Locale.getDefault().getLanguage());
                }
                else
                if( which == 1) {
                    LocaleHelper.setLocale(SettingsActivity.this, "en");
                }
                else
                if( which == 2) {
                    LocaleHelper.setLocale(SettingsActivity.this, "ru");
                }

                // The new language is only stored at this point; languageChangeDialog lets the
                // user restart to apply it now.
                languageChangeDialog();

                dialog.dismiss();

            }
        });
        // Labeled cancel but set as the positive button; its empty listener just lets the dialog
        // close.
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void languageChangeDialog (){
        // Asks whether to restart now; restart goes through triggerRebirth, cancel keeps the
        // current process running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);

        builder.setTitle(R.string.language);
        builder.setMessage(R.string.languagechange);
        builder.setPositiveButton(R.string.restartnow,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                triggerRebirth(SettingsActivity.this);
            }
        }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Restarts the app: MainActivity is started in a new task, the calling activity finishes if it
     * is one, and the process is ended so the relaunch begins in a fresh process.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Ends the whole process at once; no code after this call in the caller runs.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Builds the consent form with personalized, non-personalized and ad-free choices and starts
     * loading it; showConsent displays it later.
     */
    public void prepareForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.app-policy.example/privacy-policy");
        } catch (MalformedURLException e) {
            // A malformed address leaves privacyUrl null and the form is still built with it.
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.

                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    // On close a fresh form is built and loaded so the entry can show it again;
                    // choosing the ad-free option also opens PremiumActivity.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.

                        prepareForm();

                        if(userPrefersAdFree) {
                            Intent intent = new Intent(SettingsActivity.this, PremiumActivity.class);
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // load() fetches the form in the background; onConsentFormLoaded is called once it is
        // ready.
        form.load();
    }

    /**
     * Shows a date dialog for the birth date, saves the chosen date and sets the ads request
     * content rating from the resulting age.
     */
    public void showBDPicker() {
        AlertDialog.Builder dateBuilder = new AlertDialog.Builder(SettingsActivity.this);
        final LayoutInflater dateInflater = getLayoutInflater();
        final View dateDialogView = dateInflater.inflate(R.layout.date_picker, null);

        final DatePicker date_pick = dateDialogView.findViewById(R.id.date_pick);

        Calendar maxDate = Calendar.getInstance();
        // The latest selectable date is today minus 13 years, so the picker cannot give an age
        // under 13.
        maxDate.add(Calendar.YEAR, -13);
        date_pick.setMaxDate(maxDate.getTimeInMillis());

        // Without a saved date the picker opens on January 1 of the year 18 years back; the month
        // is saved 1-based while the picker is 0-based, hence -1 here and +1 when saving.
        date_pick.updateDate(PreferenceManager.getDefaultSharedPreferences(this).getInt("birthYear", Calendar.getInstance().get(Calendar.YEAR) - 18),
                PreferenceManager.getDefaultSharedPreferences(this).getInt("birthMonth", 1) - 1,
                PreferenceManager.getDefaultSharedPreferences(this).getInt("birthDay", 1)
        );

        Button btn_date_ok = dateDialogView.findViewById(R.id.btn_date_ok);

        Button btn_date_cancel = dateDialogView.findViewById(R.id.btn_date_cancel);

        dateBuilder.setView(dateDialogView);
        final AlertDialog alertDialog = dateBuilder.create();
        alertDialog.show();

        btn_date_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("birthYear", date_pick.getYear()).apply();
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("birthMonth", date_pick.getMonth() + 1 ).apply();
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("birthDay", date_pick.getDayOfMonth()).apply();

                // Age is the difference of calendar years only: a December 2010 birth date checked
                // in January 2026 gives 16.
                int age = Calendar.getInstance().get(Calendar.YEAR) - date_pick.getYear();
                RequestConfiguration requestConfiguration = null;

                // Under 16 caps ad content at rating T, otherwise at MA; the rest of the current
                // configuration is carried over through toBuilder().
                if (age < 16) requestConfiguration = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                        .build();
                else if (age >= 16) requestConfiguration = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                        .build();

                // The ads SDK rejects a null configuration
                if (requestConfiguration != null) {
                    MobileAds.setRequestConfiguration(requestConfiguration);
                }

                alertDialog.dismiss();
                // Rebinds the list once the date is saved.
                adapter.notifyDataSetChanged();
            }
        });

        btn_date_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Refreshes the consent status and then shows the form prepared in prepareForm; this is
     * reached only from the data protection entry, which exists only when prepareForm ran.
     */
    public void showConsent() {

        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[] {"pub-0000000000000000"},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // User's consent status successfully updated.

                        form.show();
                    }

                    // If the status cannot be updated, the privacy screen is marked as shown and
                    // this screen closes instead of showing the form.
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // User's consent status failed to update.


                        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean("privacyShown", true).commit();

                        finish();

                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the list when returning from another settings screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Only the monthly premium product is acted on: the privacy flag is set and this screen
     * closes; other product ids are ignored.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        if (productId.equals("ru.cyroza.notepad.premium_month")) {
            PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean("privacyShown", true).commit();
            finish();
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets first look at each result; results it does not handle go to
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends one statement to database.sql on external storage, followed by the #SQLITE# marker
     * and a line break; importTask splits the file on that marker.
     */
    public void appendSQLLog(String sql){
        File logFile = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/database.sql");

        // The file is created when missing; a failure here is only printed and the append below
        // still tries to open it.
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // The marker, not the line break, ends a statement, so a note body holding line breaks
            // still forms one row once the import joins the lines back.
            buf.append(sql + "#SQLITE#");
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the managed dialogs requested through showDialog: two progress spinners and three
     * result notices.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == IDD_IMPORT_PROGRESS) {
            ImportProgress = new ProgressDialog(SettingsActivity.this);
            ImportProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            ImportProgress.setTitle(getString(R.string.wait));

            ImportProgress.setMessage(getString(R.string.cimport));

            // Progress dialogs cannot be cancelled by the user; only the task's onPostExecute
            // closes them.
            ImportProgress.setCancelable(false);

            return ImportProgress;
        } else if (id == IDD_SAVE_PROGRESS) {

            SaveProgress = new ProgressDialog(SettingsActivity.this);
            SaveProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            SaveProgress.setTitle(getString(R.string.wait));

            SaveProgress.setMessage(getString(R.string.cback));

            SaveProgress.setCancelable(false);
            return SaveProgress;

        } else if (id == IDD_SUC_BACKUP) {

            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            adb.setTitle(getString(R.string.backup));

            adb.setMessage(getString(R.string.sucbackup));
            adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // removeDialog drops the cached instance, so the next showDialog with this id
                    // builds it anew.
                    removeDialog(IDD_SUC_BACKUP);
                }
            });


            adb.setCancelable(true);
            return adb.create();
        } else if (id == IDD_SUC_IMPORT) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            adb.setTitle(getString(R.string.backup));

            adb.setMessage(getString(R.string.sucimport));
            adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(IDD_SUC_IMPORT);
                }
            });


            adb.setCancelable(true);
            return adb.create();
        } else if (id == IDD_BAD_IMPORT) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            adb.setTitle(getString(R.string.backup));

            adb.setMessage(getString(R.string.badimport));
            adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(IDD_BAD_IMPORT);
                }
            });


            adb.setCancelable(true);
            return adb.create();
        }

        // Any other id falls through to the default handling.
        return super.onCreateDialog(id);

    }

    /**
     * Writes the backup off the UI thread, with the save spinner shown from onPreExecute until
     * onPostExecute.
     */
    class saveTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            showDialog(IDD_SAVE_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {

            checkAndCreateDirectory("/NotepadBackup");

            File dbf = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/database.sql");

            // appendSQLLog only appends, so the previous dump is deleted first; without this the
            // new rows would follow the old ones.
            dbf.delete();

            // All five tables are read up front, then written in the order Buy, Notes, Remind,
            // Folders, FoldersData.
            ArrayList<BuyModel> buy = dh.getBuy();

            ArrayList<ObjectModel> body = dh.getNotes();

            ArrayList<ObjectModel> when = dh.getReminds();

            ArrayList<ObjectModel> folders = dh.getFolders();

            ArrayList<ObjectModel> foldersData = dh.getFoldersData();


            for (int i = 0; i < buy.size(); i++) {
                BuyModel objectModel = buy.get(i);


                // Quotes are doubled as in SQL string literals: a name O'Neil is written as
                // 'O''Neil'. Numbers are written as quoted text too.
                String safeName = objectModel.getName().replaceAll("'", "''");
                // The column list has no space after quantity's comma; the import pattern accepts
                // a comma with or without one.
                appendSQLLog("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES ('" + objectModel.getListId() + "','" + safeName + "','" + objectModel.getPrice() + "','" + objectModel.getQuantity() + "','" + objectModel.getPos() + "','" + objectModel.getisDone() + "');");
            }

            for (int i = 0; i < body.size(); i++) {
                ObjectModel objectModel = body.get(i);

                String safeBody = objectModel.getBody().replaceAll("'", "''");
                String safeName = objectModel.getName().replaceAll("'", "''");

                appendSQLLog("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('" + safeName+ "','" + objectModel.getDate() + "','" + safeBody + "','" + objectModel.getColor() + "');");
            }

            for (int i = 0; i < when.size(); i++) {
                ObjectModel objectModel = when.get(i);
                String safeBody = objectModel.getBody().replaceAll("'", "''");
                String safeName = objectModel.getName().replaceAll("'", "''");
                appendSQLLog("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES ('" + objectModel.getWhen() + "','" + safeName + "','" + objectModel.getDate() + "','" + safeBody + "','" + objectModel.getColor() + "');");
            }

            for (int i = 0; i < folders.size(); i++) {
                ObjectModel objectModel = folders.get(i);

                String safeName = objectModel.getName().replaceAll("'", "''");

                appendSQLLog("REPLACE INTO Folders(`foldername`, `date`) VALUES ('" + safeName + "','" + objectModel.getDate() + "');");
            }

            for (int i = 0; i < foldersData.size(); i++) {
                ObjectModel objectModel = foldersData.get(i);

                String safeBody = objectModel.getBody().replaceAll("'", "''");
                String safeName = objectModel.getName().replaceAll("'", "''");
                String safeFolder = objectModel.getFname() == null ? null : objectModel.getFname().replaceAll("'", "''");

                appendSQLLog("REPLACE INTO FoldersData(`foldername`, `name`, `date`, `body`, `color`) VALUES ('" + safeFolder + "','" + safeName + "','" + objectModel.getDate() + "','" + safeBody + "','" + objectModel.getColor() + "');");
            }

            // Files of the Notepad folder go into data.zip next to the dump.
            File sourceLocation = new File(Environment.getExternalStorageDirectory() + "/Notepad");

            File targetLocation = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/data.zip");

            // The archive target is created empty when missing, before Compress writes to it.
            if (!targetLocation.exists()) {
                try {
                    targetLocation.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only the direct children of the Notepad folder are listed; their absolute paths are
            // handed to Compress.
            File[] dataFolder = sourceLocation.listFiles();
            // listFiles() returns null when the data folder is missing
            if (dataFolder == null) {
                dataFolder = new File[0];
            }
            // With no data folder the path list is empty and Compress gets a zero-length array.
            String[] listFile = new String[dataFolder.length];
            for (int i = 0; i < dataFolder.length; i++) {
                listFile[i] = dataFolder[i].getAbsolutePath();
            }

            Compress c = new Compress(listFile, targetLocation.getAbsolutePath());
            c.zip();

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Closes the spinner once the dump and archive have been written.
            SaveProgress.dismiss();
        }
    }

    /**
     * Restores a backup off the UI thread: replays the dumped statements, unpacks data.zip into
     * the Notepad folder, and passes "suc" or "bad" to onPostExecute.
     */
    class importTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            showDialog(IDD_IMPORT_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            File backupFolder = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup");
            File targetFolder = new File(Environment.getExternalStorageDirectory() + "/Notepad");


            File dbf = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/database.sql");
            File zip = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/data.zip");

            // Both backup files must exist; otherwise nothing is changed and "bad" is reported.
            if (!dbf.exists() || !zip.exists()) {
                return "bad";
            }

            if (!backupFolder.exists()) {
                return "bad";
            }

            StringBuilder text = new StringBuilder();

            // A read failure is only printed, and whatever text was read before it is still
            // replayed.
            try (BufferedReader br = new BufferedReader(new FileReader(dbf))) {
                String line;

                while ((line = br.readLine()) != null) {
                    // Line breaks inside the notes' text are kept.
                    if (text.length() > 0) text.append("\n");
                    text.append(line);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }


            // Example: rows written as A;#SQLITE# and B;#SQLITE# on separate lines are read back
            // as "A;#SQLITE#\nB;#SQLITE#", which splits into "A;" and "\nB;", since split drops
            // the empty trailing piece.
            String DBtext = text.toString();

            String[] rows = DBtext.split("#SQLITE#");


            for (int i = 0; i < rows.length; i++) {
                // Trimming removes the line break left after the previous marker.
                String str = rows[i].trim();

                // Only statements shaped like saveTask's output run: REPLACE INTO one of the five
                // tables, backquoted word column names, and values that are quoted strings with
                // inner quotes doubled; any other piece is skipped.
                if (!BACKUP_ROW.matcher(str).matches()) {
                    continue;
                }

                // Accepted rows are passed on in file order, one call each.
                dh.makeQuery(str);
            }

            // Files that could not be restored make the import fail.
            return UnZip(new File(backupFolder + "/data.zip"), targetFolder.getAbsolutePath()) ? "suc" : "bad";
        }

        @Override
        protected void onPostExecute(String unused) {
            // Closes the spinner, then shows the failure notice for "bad" and the success notice
            // otherwise.
            ImportProgress.dismiss();
            if (unused.equals("bad")) {
                showDialog(IDD_BAD_IMPORT);
            } else {
                showDialog(IDD_SUC_IMPORT);
            }
        }
    }


    /**
     * Creates the directory under external storage, with any missing parents, when it does not
     * exist; a failed mkdirs is not reported.
     */
    public void checkAndCreateDirectory(String dirName) {
        File new_dir = new File(Environment.getExternalStorageDirectory() + dirName);
        if (!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }

    /**
     * Set by UnZip to the archive and output directory being extracted.
     */
    File archive;
    String outputDir;

    /**
     * Extracts each entry into outDir and returns true, or false on the first exception, leaving
     * the entries written before it in place.
     */
    public boolean UnZip(final File file, String outDir) {
        this.archive = file;
        this.outputDir = outDir;
        // try-with-resources closes the archive on both the true and false paths.
        try (ZipFile zipFile = new ZipFile(this.archive)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                // Entry names are resolved against the output directory; a name with ../ parts
                // canonicalizes to a path outside it.
                final File entryDestination = new File(this.outputDir, entry.getName());
                // Reject entries that would be written outside the output directory
                if (!entryDestination.getCanonicalPath().startsWith(this.outputDir)) {
                    // The thrown exception is caught below and becomes a false result.
                    throw new SecurityException();
                }
                unzipEntry(zipFile, entry, this.outputDir);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes one entry: directory entries are created, while file entries get their parent created
     * when needed and their bytes copied.
     */
    private void unzipEntry(final ZipFile zipfile, final ZipEntry entry, final String outputDir) throws IOException {
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        final File outputFile = new File(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            // getParentFile is not null here, because the file is built under the outputDir path.
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        // The streams are closed in finally even when the copy fails, output first so its buffered
        // bytes are flushed.
        try {
            IOUtils.copy(inputStream, outputStream);
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    /**
     * Throws when mkdirs reports false; UnZip turns that into a false result.
     */
    private void createDir(final File dir) {
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Loads an image from a URL into a Drawable, returning null on a malformed address or an I/O
     * failure.
     */
    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        try {
            // fetch returns URL.getContent(), which is cast to a stream here.
            InputStream is = (InputStream) this.fetch(url);
            Drawable d = Drawable.createFromStream(is, saveFilename);
            return d;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the URL and returns whatever content object its connection yields.
     */
    public Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }
}
