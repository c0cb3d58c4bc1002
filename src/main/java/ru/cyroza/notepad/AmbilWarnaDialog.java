package ru.cyroza.notepad;

import android.content.Context;

/**
 * The colour picker of the ambilwarna library, starting at the given colour, with the listener
 * the screens implement.
 */
public class AmbilWarnaDialog extends yuku.ambilwarna.AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        super(context, color, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
                listener.onCancel((AmbilWarnaDialog) dialog);
            }

            @Override
            public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
                listener.onOk((AmbilWarnaDialog) dialog, color);
            }
        });
    }
}
