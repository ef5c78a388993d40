/*
 * Parses an "rgba(r, g, b, a)" string into an Android ARGB int. It returns null when red, green or
 * blue is blank or the word null, and a missing alpha means fully opaque.
 */
package it.lac.intime.utils;

import android.graphics.Color;

import org.apache.commons.lang3.StringUtils;

public class ColorUtils {
    public static Integer rgbaStringToColor(String color) {
        String[] rgba = color.replace("rgba(", "")
                .replace(")","")
                .split(",");
        Integer r = rgba[0] != null && StringUtils.isNotBlank(rgba[0]) && rgba[0].trim().compareToIgnoreCase("null") != 0 ? Integer.parseInt(rgba[0].trim()) : null;
        Integer g = rgba[1] != null && StringUtils.isNotBlank(rgba[1]) && rgba[1].trim().compareToIgnoreCase("null") != 0 ? Integer.parseInt(rgba[1].trim()) : null;
        Integer b = rgba[2] != null && StringUtils.isNotBlank(rgba[2]) && rgba[2].trim().compareToIgnoreCase("null") != 0 ? Integer.parseInt(rgba[2].trim()) : null;
        Float a = rgba[3] != null && StringUtils.isNotBlank(rgba[3]) && rgba[3].trim().compareToIgnoreCase("null") != 0 ? Float.parseFloat(rgba[3].trim()) : null;

        if (r == null || g == null || b == null) {
            return null;
        }
        // Alpha is a 0–1 fraction scaled to 0–255 and then truncated, so 0.5 gives 127.5 and
        // becomes 127.
        a = a != null ? a * 255 : (1f * 255);

        return Color.argb(a.intValue(), r, g, b);
    }
}
