/*
 * Builds CSV text in memory, writes it to the app's files folder (replacing any earlier file of
 * that name), then tells the user the path or the error message. The draws export reads every
 * draw, newest first. The table export copies the rows the table helper is currently showing.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.jallevo.melate.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the draws or the table shown as CSV files in the app's files folder.
 */
public class DataExporter {

    public static void exportDraws(Activity activity, Screen screen, String databaseName) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, screen, databaseName);
        StringBuilder csv = new StringBuilder("draw_id,draw_date,numbers,extra\n");
        // A limit of -1 reads all draws. The numbers field is quoted because it holds commas, so
        // "3,9,14" stays one CSV column.
        for (String[] draw : DrawListHelper.readDraws(db, "", "-1", "0"))
            csv.append(draw[0]).append(',').append(draw[1]).append(",\"").append(draw[2]).append("\",")
                    .append(draw[3] == null ? "" : draw[3]).append('\n');
        db.close();
        write(activity, "draws.csv", csv);
    }

    public static void exportTable(Activity activity, TableHelper tableHelper, View rootView) {
        StringBuilder csv = new StringBuilder("pair,count,lastAppearDrawID\n");
        // Each row is taken as pair, count and last draw id, in the order of the header above.
        for (String[] row : tableHelper.shown)
            csv.append(row[0]).append(',').append(row[1]).append(',').append(row[2]).append('\n');
        write(activity, "combinations.csv", csv);
    }

    private static void write(Activity activity, String name, CharSequence csv) {
        File file = new File(activity.getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.append(csv);
            UserMessages.show(activity, activity.getString(R.string.exportDone, file.getPath()));
        } catch (IOException e) {
            UserMessages.show(activity, e.getMessage());
        }
    }
}
