/*
 * Picks, from the fonts a provider listed, the one nearest a requested style and builds a Typeface
 * from its file. findBestFont scores each font. createFromFontInfo opens the winner's uri through
 * the content resolver and copies its ttc index, weight and slant into a Typeface.Builder.
 */
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import fonts.FontsContract.FontInfo;

/**
 * Makes a Typeface of the font that a font provider serves.
 */
public abstract class TypefaceFactory {

    /**
     * Reads the font of fonts that best matches style through its uri; null when it can't be read.
     */
    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts, int style) {
        FontInfo best = findBestFont(fonts, style);
        if (best == null) {
            return null;
        }
        // Only the best font is tried; if it can't be opened, no other candidate is attempted.
        try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(best.getUri(), "r", cancellationSignal)) {
            return new Typeface.Builder(file.getFileDescriptor())
                    .setTtcIndex(best.getTtcIndex())
                    .setWeight(best.getWeight())
                    .setItalic(best.isItalic())
                    .build();
        } catch (Exception e) {
            // Any failure to open or build gives null, including cancellation through the signal.
            return null;
        }
    }

    /**
     * The nearest weight to 700 for bold or 400 otherwise, then the matching slant.
     */
    public static FontInfo findBestFont(FontInfo[] fonts, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            // Weight distance counts double and a slant mismatch adds 1, so weight decides first.
            // For BOLD|ITALIC, a 700 upright font scores 1 and a 600 italic font scores 200. The
            // strict < keeps the earlier font on a tie, and an empty array gives null.
            int score = Math.abs(font.getWeight() - weight) * 2 + (font.isItalic() == italic ? 0 : 1);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }
}
