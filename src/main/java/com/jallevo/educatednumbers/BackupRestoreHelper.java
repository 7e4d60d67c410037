/*
 * Drives the data screen: it shows how many draws are stored, the newest draw and the last server
 * state, and it enables Backup, Restore and Delete according to what the database and the backup
 * file hold. Backup writes every draw flagged user_input=1 to a text file in the app's files
 * folder, one semicolon-separated line per draw. Restore reads that file back through
 * storeUserDraw, overwriting each draw id it names. The database name and server url live in
 * static fields, so the static updateViews needs a constructor to have run first to set the name.
 * Each action opens and closes its own connection, then rechecks the buttons.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallevo.melate.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The data screen: its figures, and the backup, restore and delete of the draws the user entered.
 */
public class BackupRestoreHelper {

    /** The last database and server given, for the figures shown again after a change. */
    private static String databaseName;

    /**
     * Written only by updateViews. Until that runs, refresh passes null as the url.
     */
    private static String serverUrl;

    private final Activity activity;

    private final View rootView;

    /**
     * Stores the database name statically, so every instance and the static methods share the last
     * name given.
     */
    public BackupRestoreHelper(Activity activity, String databaseName, Screen screen, View rootView, boolean enabled) {
        this.activity = activity;
        BackupRestoreHelper.databaseName = databaseName;
        this.rootView = rootView;
    }

    /**
     * The single backup location: backup writes it, restore reads it, and whether it exists
     * decides if Restore is enabled.
     */
    private static File backupFile(Activity activity) {
        return new File(activity.getFilesDir(), "user_draws_backup.txt");
    }

    /** Enables Backup and Delete only with user-entered draws, and Restore only with a backup file. */
    public void initButtons(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, null, databaseName);
        // queryNumEntries counts rows, not draws, so one stored user draw of several numbers is
        // enough to give a count above zero.
        boolean userDraws = DatabaseUtils.queryNumEntries(db, "drawsnumbers", "user_input=1") > 0;
        db.close();
        btnBackup.setEnabled(userDraws);
        btnDeleteUserArchive.setEnabled(userDraws);
        // Restore depends only on the file existing, not on what it holds.
        btnRestore.setEnabled(backupFile(activity).exists());
    }

    /** Enables the internet update while there is a connection. */
    public static void setupInternetUpdate(Activity activity, Button btnInternetUpdate, View rootView) {
        // Checked once, when called; the button does not follow later changes in connectivity.
        btnInternetUpdate.setEnabled(new NetworkStatus(activity).isConnected());
    }

    /** Shows the number of draws, the newest draw and the server's state. */
    public static void updateViews(Activity activity, View rootView, String url, String serverState) {
        serverUrl = url;
        SQLiteDatabase db = CommonUtils.openDatabase(activity, null, databaseName);
        // An empty where clause with limit 1 and offset 0 gives only the highest draw id, which
        // readDraws treats as the newest draw.
        ArrayList<String[]> newest = DrawListHelper.readDraws(db, "", "1", "0");
        // Counts distinct ids because drawsnumbers holds one row per number, so a draw of six
        // numbers has six rows.
        long count = DatabaseUtils.longForQuery(db, "select count(distinct draw_id) from drawsnumbers", null);
        db.close();
        ((TextView) rootView.findViewById(R.id.tvDrawCount)).setText(activity.getString(R.string.dataDrawCount, count));
        ((TextView) rootView.findViewById(R.id.tvLastDraw)).setText(activity.getString(R.string.dataLastDraw,
                newest.isEmpty() ? "-" : newest.get(0)[0] + "  " + DateUtils.formatDrawDate(newest.get(0)[1])));
        ((TextView) rootView.findViewById(R.id.tvServerState)).setText(activity.getString(R.string.dataServerState, url,
                serverState.isEmpty() ? "-" : serverState));
    }

    /** Shows the figures again and enables the buttons whose action can apply. */
    public void refresh(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        // Reuses the url kept by the last updateViews and the status that CommonUtils kept from
        // the last report, so the server line repeats the last known state.
        updateViews(activity, rootView, serverUrl, CommonUtils.serverState);
        initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
    }

    /**
     * Builds a throwaway helper for the static actions, which also resets the static database name
     * to the one given. It then refreshes through the buttons found in the root view.
     */
    private static void refresh(Activity activity, Screen screen, String databaseName, View rootView, boolean enabled) {
        new BackupRestoreHelper(activity, databaseName, screen, rootView, enabled).refresh(rootView.findViewById(R.id.btnBackup),
                rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
    }

    /** Stores a draw the user entered (user_input=1), replacing that draw's rows when overwrite is true. */
    public static void storeUserDraw(SQLiteDatabase db, String drawId, String drawDate, Collection<String> numbers, String extra,
                                     boolean overwrite) {
        // All deletes and inserts share one transaction, committed when endTransaction follows
        // setTransactionSuccessful.
        db.beginTransaction();
        // Overwrite deletes every row with that id from both tables, user-entered or not, before
        // the new rows go in.
        if (overwrite) {
            db.execSQL("delete from drawsnumbers where draw_id=?", new Object[] {drawId});
            db.execSQL("delete from drawsjokers where draw_id=?", new Object[] {drawId});
        }
        // One row per number, so a draw of six numbers adds six rows with the same id and date.
        for (String number : numbers)
            db.execSQL("insert into drawsnumbers (draw_id, draw_date, draw_number, user_input) values (?, ?, ?, 1)",
                    new Object[] {drawId, drawDate, number});
        // A null extra leaves drawsjokers without a row for this draw. A stored extra is flagged
        // is_extra_number=1, which is the flag readDraws looks for.
        if (extra != null)
            db.execSQL("insert into drawsjokers (draw_id, draw_date, draw_number_joker, is_extra_number, user_input) values (?, ?, ?, 1, 1)",
                    new Object[] {drawId, drawDate, extra});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** Writes the user-entered draws to the backup file, a line each: id;date;numbers;extra. */
    public void backup(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, null, databaseName);
        // A limit of -1 removes SQLite's limit, so all user draws are read, newest first.
        ArrayList<String[]> draws = DrawListHelper.readDraws(db, "where user_input=1", "-1", "0");
        db.close();
        // FileWriter without append replaces any earlier backup.
        try (FileWriter writer = new FileWriter(backupFile(activity))) {
            for (String[] draw : draws)
                writer.append(draw[0] + ";" + draw[1] + ";" + draw[2] + ";" + (draw[3] == null ? "" : draw[3]) + "\n");
            UserMessages.show(activity, activity.getString(R.string.backupDone, draws.size()));
        } catch (IOException e) {
            UserMessages.show(activity, e.toString());
        }
        // Rechecks the buttons after the write, so Restore becomes enabled once the file exists.
        initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
    }

    /** Reads the backup file's draws back into the database. */
    public static void restore(Activity activity, Screen screen, String databaseName, View rootView, boolean enabled,
                               int licenseLevel, int licenseFlags) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, screen, databaseName);
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(backupFile(activity)))) {
            // count grows by one after each line is stored, so when the loop ends it equals the
            // number of lines restored.
            for (String line; (line = reader.readLine()) != null; count++) {
                // split drops trailing empty strings, so "57;d;3,9,14;" yields three fields, and
                // the length check below turns the missing extra into null.
                String[] draw = line.split(";");
                // Overwrite is true, so any draw sharing an id with a file line is replaced, and
                // restoring twice still leaves one copy.
                storeUserDraw(db, draw[0], draw[1], Arrays.asList(draw[2].split(",")), draw.length > 3 ? draw[3] : null, true);
            }
            UserMessages.show(activity, activity.getString(R.string.restoreDone, count));
        } catch (IOException e) {
            UserMessages.show(activity, e.toString());
        }
        // Closed after both success and failure; refresh then opens its own connection.
        db.close();
        refresh(activity, screen, databaseName, rootView, enabled);
    }

    /** Removes the user-entered draws once the user confirms. */
    public static void deleteUserArchive(final Activity activity, final Screen screen, final String databaseName, final View rootView,
                                         final boolean enabled, int licenseLevel, int licenseFlags) {
        // Nothing is deleted until OK is pressed; cancel only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.deleteUserArchiveConfirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase db = CommonUtils.openDatabase(activity, screen, databaseName);
                        // Only rows flagged user_input=1 are removed, from both tables, so draws
                        // from other sources stay.
                        db.execSQL("delete from drawsnumbers where user_input=1");
                        db.execSQL("delete from drawsjokers where user_input=1");
                        db.close();
                        refresh(activity, screen, databaseName, rootView, enabled);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
