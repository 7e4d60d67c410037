/*
 * Shows a date stored in three dash-separated parts in reversed, slashed order, so a-b-c becomes
 * c/b/a.
 */
package com.jallevo.educatednumbers;

public class DateUtils {

    /** Shows a stored yyyy-MM-dd date as dd/MM/yyyy; any other text is returned as it is. */
    public static String formatDrawDate(String date) {
        String[] parts = date.split("-");
        return parts.length == 3 ? parts[2] + "/" + parts[1] + "/" + parts[0] : date;
    }
}
