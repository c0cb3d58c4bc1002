/*
 * Hosts the "more" screen: a list of extra actions, bottom navigation buttons, and an add button
 * that opens an icon menu for creating each kind of note. The two camera options write to one
 * fixed file, and the gallery option goes through EasyImage's chooser. Their results come back in
 * onActivityResult. There the image is either decoded and passed on through the static
 * MainActivity.cambmp, or left in the camera file. A BillingProcessor created in onCreate sees
 * each activity result first and reports purchases back through the IBillingHandler callbacks.
 */
package ru.cyroza.notepad;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import ru.cyroza.notepad.adapters.RecyclerMoreAdapter;
import ru.cyroza.notepad.utils.RecyclerItemClickListener;

public class MoreActivity extends LocaleActivity implements BillingProcessor.IBillingHandler {

    Button b_home, b_more, b_add;
    /**
     * Labels for the action list; the position checks in the item click handler depend on this
     * index order.
     */
    private String array[];
    Uri imageUri;

    private RecyclerView recyclerView;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int CONTEXT_MENU_ID = 1;
    private IconContextMenu iconContextMenu = null;
    /**
     * Action ids given to IconContextMenu and matched in its click switch; they only need to be
     * distinct, because the addItem calls set the menu order.
     */
    private static final int MENU_ITEM_1_ACTION = 100;
    private static final int MENU_ITEM_2_ACTION = 102;
    private static final int MENU_ITEM_3_ACTION = 103;
    private static final int MENU_ITEM_4_ACTION = 104;
    private static final int MENU_ITEM_5_ACTION = 105;
    private static final int MENU_ITEM_6_ACTION = 106;
    private static final int MENU_ITEM_7_ACTION = 107;

    private static final int MENU_ITEM_8_ACTION = 108;
    RelativeLayout btn_calendar;

    /**
     * Request codes for startActivityForResult; 0 and 1 choose between the plain photo flow and
     * the photo-with-text flow in onActivityResult.
     */
    private static final int CAM_REQUEST = 0;
    private static final int CAM_REQUEST2 = 1;
    private static final int SELECT_PHOTO = 2;
    /**
     * Static, and copied into MainActivity.photoFile, so both screens refer to the same capture
     * file.
     */
    static File photoFile;

    BillingProcessor bp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(getString(R.string.more));

        bp = new BillingProcessor(this, "YOUR LICENSE KEY FROM GOOGLE PLAY CONSOLE HERE", this);
        // bp must exist before any result arrives, since onActivityResult hands every result to it
        // first.
        bp.initialize();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        b_home = (Button) findViewById(R.id.btn_home_2);
        b_more = (Button) findViewById(R.id.btn_more_2);
        b_add = (Button) findViewById(R.id.addbtn);

        array = new String[]{getString(R.string.trashcan), getString(R.string.vipsupport), getString(R.string.share), getString(R.string.rateus), getString(R.string.tgchannel), getString(R.string.supportproj), getString(R.string.menu_settings)};


        b_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leads to onCreateDialog, which builds the menu that prepareIconContextMenu set
                // up at the end of onCreate.
                showDialog(CONTEXT_MENU_ID);
            }

        });

        b_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NO_ANIMATION makes the switch between the bottom-bar screens
                // instant.
                startActivity(new Intent(MoreActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }

        });

        btn_calendar = (RelativeLayout) findViewById(R.id.btn_calendar_2);
        btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, CalendarActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }

        });

        RecyclerMoreAdapter adapter = new RecyclerMoreAdapter(this, array);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions follow the array order: 0 trash, 1 VIP support, 2 share, 3 rate, 4
                // news channel, 5 support the project, 6 settings. Reordering the array requires
                // changing these checks to match.
                if (position == 0) {
                    startActivity(new Intent(MoreActivity.this, TrashActivity.class));
                } else if (position == 1) {
                    // Users without premium go to the purchase screen; premium users get the
                    // support page in a browser.
                    if (!AdsManager.getInstance().isPremium(MoreActivity.this)) {
                        Intent intent = new Intent(MoreActivity.this, PremiumActivity.class);
                        startActivity(intent);
                    } else {
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://notepad-links.example/VIP_support"));
                        startActivity(browser);
                    }

                } else if (position == 2) {
                    // Sends the store link as plain text to whichever app the user picks for
                    // ACTION_SEND.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=ru.cyroza.notepad");
                    share.setType("text/plain");
                    startActivity(share);
                } else if (position == 3) {
                    startActivity(new Intent(MoreActivity.this, RateActivity.class));
                } else if (position == 4) {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://notepad-links.example/Notepad_News"));
                    startActivity(browser);
                } else if (position == 5) {
                    startActivity(new Intent(MoreActivity.this, SupportActivity.class));
                } else if (position == 6) {
                    startActivity(new Intent(MoreActivity.this, SettingsActivity.class));
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        // Must run before the add button is tapped, because onCreateDialog reads iconContextMenu.
        prepareIconContextMenu();

    }

    /**
     * Items appear in the order they are added. The action id, not the position, picks the branch
     * in the click switch, which is why shopping list can appear before gallery even though its id
     * is higher.
     */
    private void prepareIconContextMenu() {
        iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
        // Set onclick handlers

        iconContextMenu.addItem(this.getResources(), getString(R.string.note), R.drawable.pencil3, MENU_ITEM_1_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.pic), R.drawable.color2, MENU_ITEM_2_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.photo), R.drawable.camera1, MENU_ITEM_3_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.phototext), R.drawable.textcamera, MENU_ITEM_4_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.record), R.drawable.sound, MENU_ITEM_5_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.shoplist), R.drawable.iconbasket, MENU_ITEM_7_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.gallery), R.drawable.icongallary, MENU_ITEM_6_ACTION);
        iconContextMenu.addItem(this.getResources(), getString(R.string.video), R.drawable.iconvideo, MENU_ITEM_8_ACTION);

        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                switch (menuId) {
                    case MENU_ITEM_1_ACTION:
                        Intent Text = new Intent(MoreActivity.this, AddActivity.class);
                        Text.putExtra("new", true);
                        startActivity(Text);
                        break;

                    case MENU_ITEM_2_ACTION:
                        Intent Pic = new Intent(MoreActivity.this, PictureActivity.class);
                        Pic.putExtra("new", true);
                        startActivity(Pic);
                        break;

                    case MENU_ITEM_3_ACTION:
                        // Both camera entries write to the same fixed file on external storage, so
                        // each capture overwrites the previous one.
                        photoFile = MainActivity.photoFile = new File(Environment.getExternalStorageDirectory() + "/Notepad/" + "cameraimg.jpg");
                        // Creates the Notepad folder if it is absent, so the camera has a place to
                        // write.
                        photoFile.getParentFile().mkdirs();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app gets a content URI from FileProvider; getUriForFile
                        // throws unless a provider is registered under this authority.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MoreActivity.this, "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile));
                        imageUri = Uri.fromFile(photoFile);
                        startActivityForResult(cameraIntent, CAM_REQUEST);
                        break;

                    case MENU_ITEM_4_ACTION:
                        photoFile = MainActivity.photoFile = new File(Environment.getExternalStorageDirectory() + "/Notepad/" + "cameraimg.jpg");
                        photoFile.getParentFile().mkdirs();
                        Intent cameraIntent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MoreActivity.this, "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile));
                        imageUri = Uri.fromFile(photoFile);
                        // Same capture as the entry above; only the request code differs, which
                        // sends the result to CameraTextActivity instead of CameraActivity.
                        startActivityForResult(cameraIntent2, CAM_REQUEST2);

                        break;

                    case MENU_ITEM_5_ACTION:
                        Intent Audio = new Intent(MoreActivity.this, RecordActivity.class);
                        Audio.putExtra("new", true);
                        startActivity(Audio);
                        break;

                    case MENU_ITEM_6_ACTION:
                        // SELECT_PHOTO goes to EasyImage as the chooser's type. The chooser's
                        // result comes back under EasyImage's own request code and is handled in
                        // the 7460 case.
                        EasyImage.openChooserWithGallery(MoreActivity.this, "Select Picture", SELECT_PHOTO);
                        break;

                    case MENU_ITEM_7_ACTION:
                        Intent buy = new Intent(MoreActivity.this, BuyActivity.class);
                        buy.putExtra("new", true);
                        startActivity(buy);
                        break;

                    case MENU_ITEM_8_ACTION:
                        Intent video = new Intent(MoreActivity.this, VideoActivity.class);
                        video.putExtra("new", true);
                        startActivity(video);
                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Decodes an image file in two passes: the first reads only its bounds, the second reads the
     * pixels with a power-of-two inSampleSize that brings the longer side near 1024. Returns null
     * if reading fails.
     */
    static Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 1024;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            // scale is 2 raised to the rounded base-one-half log of 1024 divided by the longer
            // side. For 4000x3000: 1024/4000 = 0.256, the log is about 1.97 and rounds to 2, so
            // scale is 4 and the result is 1000x750. Because of the rounding, sides up to about
            // 1448 keep scale 1 and stay above 1024.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inDither = false;                     //Disable Dithering mode
            o2.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            o2.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear
            // 16 KB scratch buffer for the decoder.
            o2.inTempStorage = new byte[16 * 1024];
            // A new stream is opened because the bounds pass has already consumed the first one.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }
        return b;
    }

    public void subscribe() {
        // This product id must match the one checked in onProductPurchased.
        bp.subscribe(this, "ru.cyroza.notepad.premium_month");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only this subscription stores true under "privacyShown" and closes the screen; any other
        // product id is ignored.
        if (productId.equals("ru.cyroza.notepad.premium_month")) {
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
            Editor ed = sPref.edit();
            ed.putBoolean("privacyShown", true);
            ed.commit();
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
    public void onBillingInitialized() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera wrote to the fixed file even when the app was ended meanwhile and the
        // static field lost it.
        if (photoFile == null) photoFile = MainActivity.photoFile = new File(Environment.getExternalStorageDirectory() + "/Notepad/" + "cameraimg.jpg");
        // Billing sees every result first; the switch below still runs whether or not billing
        // consumed the result.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case CAM_REQUEST:
                if (resultCode == RESULT_OK) {
                    Bitmap photo = null;

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inJustDecodeBounds = false;
                    // Unlike decodeFile, this path skips the bounds pass and decodes straight at a
                    // fixed reduced size, in full ARGB_8888 colour.
                    options.inSampleSize = 3;
                    options.mCancel = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

                    // The bitmap reaches the next screen through this static field, not through
                    // the intent.
                    MainActivity.cambmp = photo;

                    Intent pic = new Intent(this, CameraActivity.class);
                    pic.putExtra("new", true);
                    startActivity(pic);
                }
                break;

            case CAM_REQUEST2:
                if (resultCode == RESULT_OK) {
                    // Nothing is decoded here; the photo stays in the shared camera file and only
                    // the "new" flag is passed.
                    Intent pic = new Intent(this, CameraTextActivity.class);
                    pic.putExtra("new", true);
                    startActivity(pic);

                }

                break;
            // request code EasyImage uses for its chooser
            case 7460:
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    }


                    @Override
                    public void onImagePicked(File imagesFiles, EasyImage.ImageSource source, int type) {
                        // The picked file is shrunk by decodeFile and passed on through
                        // MainActivity.cambmp; the field is set to null if decoding failed.
                        MainActivity.cambmp = decodeFile(imagesFiles);
                        Intent itext = new Intent(MoreActivity.this, GalleryTextActivity.class);
                        itext.putExtra("new", true);
                        // SELECT_PHOTO is reused as the request code here. A result that comes
                        // back with it matches no case below and passes straight through.
                        startActivityForResult(itext, SELECT_PHOTO);
                    }
                });
                break;

        }
    }

    @Override
    protected void onResume() {

        super.onResume();


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the add menu is built here; any other id goes to the default handling.
        if (id == CONTEXT_MENU_ID)
            return iconContextMenu.createMenu(getString(R.string.newnote));

        return super.onCreateDialog(id);
    }


}
