package ru.cyroza.notepad.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the history of the edits of a text view so that they can be undone and redone. An edit is
 * recorded by the time later text watchers hear of it.
 */
public class TextViewUndoRedo {

    private final TextView textView;
    private final List<Edit> history = new ArrayList<>();
    /** How many edits of the history are in the text now. */
    private int position;
    private boolean isUndoOrRedo;

    public TextViewUndoRedo(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(new EditWatcher());
    }

    public boolean getCanUndo() {
        return position > 0;
    }

    public boolean getCanRedo() {
        return position < history.size();
    }

    /** Forgets the history, e.g. after the text was loaded. */
    public void clearHistory() {
        history.clear();
        position = 0;
    }

    public void undo() {
        if (!getCanUndo()) return;
        Edit edit = history.get(--position);
        replace(edit.start, edit.after, edit.before);
    }

    public void redo() {
        if (!getCanRedo()) return;
        Edit edit = history.get(position++);
        replace(edit.start, edit.before, edit.after);
    }

    private void replace(int start, CharSequence from, CharSequence to) {
        Editable text = textView.getEditableText();
        isUndoOrRedo = true;
        text.replace(start, start + from.length(), to);
        isUndoOrRedo = false;
        Selection.setSelection(text, start + to.length());
    }

    private static class Edit {
        final int start;
        final CharSequence before, after;

        Edit(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private class EditWatcher implements TextWatcher {
        private CharSequence before;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!isUndoOrRedo) before = s.subSequence(start, start + count).toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isUndoOrRedo) return;
            while (history.size() > position) history.remove(history.size() - 1);
            history.add(new Edit(start, this.before, s.subSequence(start, start + count).toString()));
            position++;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
