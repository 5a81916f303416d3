package com.galsatix.spades.free;

import android.graphics.Paint;

/**
 * The system font that the game measures before its bitmap fonts are loaded.
 */
public class Font {
    private static final Font defaultFont = new Font(new Paint());
    private final Paint paint;

    private Font(Paint paint) {
        this.paint = paint;
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }

    public int getHeight() {
        // With a null argument this returns only the recommended line spacing, in pixels, for the
        // default Paint's text size.
        return paint.getFontMetricsInt(null);
    }
}
