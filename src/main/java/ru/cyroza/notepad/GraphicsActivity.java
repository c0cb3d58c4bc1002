package ru.cyroza.notepad;

/**
 * The base of the drawing screens, which build their views in code.
 */
public class GraphicsActivity extends LocaleActivity {
}
