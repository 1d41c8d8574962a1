package com.alrevio.leknsk.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's fonts from assets/fonts once each and keeps them. The index picks the font:
 * 0 regular, 1 bold, 2 light, 3 medium, 5 italic; no caller uses index 4.
 */
public class CustomFontsLoader {
    private static final String[] FONT_FILES = {
            "fonts/Roboto-Regular.ttf",
            "fonts/Roboto-Bold.ttf",
            "fonts/Roboto-Light.ttf",
            "fonts/Roboto-Medium.ttf",
            null,
            "fonts/Roboto-Italic.ttf"
    };
    private static final Typeface[] fonts = new Typeface[FONT_FILES.length];

    /**
     * Returns null (the view keeps its default font) when the font is not loaded yet and no
     * context is given to load it with, as in fields initialised before a fragment is attached.
     */
    public static Typeface getTypeface(Context context, int index) {
        if (fonts[index] == null && context != null && FONT_FILES[index] != null) {
            fonts[index] = Typeface.createFromAsset(context.getAssets(), FONT_FILES[index]);
        }
        return fonts[index];
    }
}
