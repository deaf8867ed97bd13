/*
 * Converts color values between strings and integers for LoganSquare: parsing goes through
 * Android's Color.parseColor, and formatting writes a six-digit uppercase hex string.
 */
package api.converter;

import android.graphics.Color;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

public class ColorConverter extends StringBasedTypeConverter<Integer> {

    public ColorConverter() {
    }

    @Override
    public Integer getFromString(String s) {
        return parseColor(s);
    }

    @Override
    public String convertToString(Integer color) {
        return formatColor(color);
    }

    public Integer parseColor(String color) {
        return Color.parseColor(color);
    }

    public String formatColor(Integer color) {
        // Masking keeps only the RGB bits, so alpha is dropped: 0x80336699 becomes "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
