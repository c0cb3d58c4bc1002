package ru.cyroza.notepad;

/**
 * The listener of a colour picker that the drawing screens implement.
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
