/*
 * Reads draws from the database and shows them on the list screen. readDraws is the shared query:
 * it returns one array per draw, and the list, details, backup and export code all rely on it.
 * LoadTask runs that query off the main thread for one page, fills the list through a Controller,
 * stores the newest id as the root view's tag, and hands the controller to the listener. The
 * add-draw form checks an entry and passes valid numbers to the listener to store. The search
 * dialog asks that same listener for its controller, so a load must have finished first.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevo.melate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The draw list: loading, searching and adding draws.
 */
public class DrawListHelper {

    /** Shows draws in the list, and the draws that a search finds. */
    public static class Controller {

        private final Activity activity;

        private final String databaseName;

        private final ListView list;

        Controller(Activity activity, String databaseName, ListView list) {
            this.activity = activity;
            this.databaseName = databaseName;
            this.list = list;
        }

        /**
         * Draw 57 with numbers "3,9,14" shows as its id and c/b/a-style date, then "3, 9, 14",
         * then the extra after its label when there is one.
         */
        void show(List<String[]> draws) {
            ArrayList<String> rows = new ArrayList<>();
            for (String[] draw : draws)
                rows.add(draw[0] + "   " + DateUtils.formatDrawDate(draw[1]) + "\n" + draw[2].replace(",", ", ")
                        + (draw[3] == null ? "" : "   " + activity.getString(R.string.extraNumber) + ": " + draw[3]));
            // Replaces the adapter on each call, so the list shows only the draws given last.
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        }

        /** Lists the draws with that id or holding that number. */
        public void search(String value) {
            SQLiteDatabase db = CommonUtils.openDatabase(activity, null, databaseName);
            // The subquery matches the value as an id or as one of the numbers. The outer query
            // then still joins all numbers of each matching draw. ?1 is used for both comparisons,
            // so the following plain placeholders take indexes 2 and 3, filled by the limit -1 and
            // offset 0.
            show(readDraws(db, "where draw_id in (select draw_id from drawsnumbers where draw_id=?1 or draw_number=?1)", value, "-1", "0"));
            db.close();
        }
    }

    /**
     * Reads draws, newest first, each as {id, date, numbers joined by commas, extra number or null}.
     * The where clause may take parameters; the last two arguments are the limit and the offset.
     */
    public static ArrayList<String[]> readDraws(SQLiteDatabase db, String where, String... args) {
        // The extra comes from a correlated subquery on drawsjokers rows flagged
        // is_extra_number=1, so it is null for a draw without one. The where clause is inserted
        // between the from and the group by, and the limit and offset are always the last two
        // args.
        Cursor cursor = db.rawQuery("select draw_id, draw_date, group_concat(draw_number), (select draw_number_joker from drawsjokers j "
                + "where j.draw_id=n.draw_id and is_extra_number=1) from (select * from drawsnumbers order by draw_number) n "
                + where + " group by draw_id order by draw_id desc limit ? offset ?", args);
        ArrayList<String[]> draws = new ArrayList<>();
        // Each column is read as a string, so ids and numbers come back as text and a missing
        // extra as null.
        while (cursor.moveToNext())
            draws.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
        cursor.close();
        return draws;
    }

    /** Loads the draws of params[0] = {offset, count} into the list and hands its controller on. */
    public static class LoadTask extends AsyncTask<int[], Void, ArrayList<String[]>> {

        private final Activity activity;

        private final String databaseName;

        private final View rootView;

        private final DrawListListener listener;

        public LoadTask(Activity activity, Screen screen, String databaseName, String url, View rootView, DrawListListener listener,
                        int licenseLevel, int licenseFlags, boolean remoteCheckEnabled, boolean purchaseData, int accentColor,
                        int primaryColor, boolean chosenStats, boolean enabled) {
            this.activity = activity;
            this.databaseName = databaseName;
            this.rootView = rootView;
            this.listener = listener;
        }

        @Override
        protected ArrayList<String[]> doInBackground(int[]... params) {
            SQLiteDatabase db = CommonUtils.openDatabase(activity, null, databaseName);
            // params[0] is {offset, count}, but readDraws takes the limit before the offset, hence
            // index 1 then index 0. {0, 50} reads the 50 newest draws.
            ArrayList<String[]> draws = readDraws(db, "", String.valueOf(params[0][1]), String.valueOf(params[0][0]));
            db.close();
            return draws;
        }

        @Override
        protected void onPostExecute(ArrayList<String[]> draws) {
            // onPostExecute runs on the main thread, so the list, the tag and the listener are all
            // touched there.
            Controller controller = new Controller(activity, databaseName, rootView.findViewById(R.id.drawsList));
            controller.show(draws);
            // the newest draw, which the server check starts after
            rootView.setTag(draws.isEmpty() ? 0 : Integer.parseInt(draws.get(0)[0]));
            // Handed on only after the list is filled; later searches go through this controller.
            listener.setListController(controller);
        }
    }

    public static int getLastDrawId(View rootView) {
        // Gives 0 before the load task sets the tag, and also when the loaded list was empty.
        return rootView.getTag() == null ? 0 : (Integer) rootView.getTag();
    }

    public static void applyBackground(Activity activity, Screen screen, View rootView, int primaryColor, int secondaryColor,
                                       boolean chosenStats) {
        rootView.setBackgroundColor(chosenStats ? primaryColor : secondaryColor);
    }

    public static void createOptionsMenu(Activity activity, Menu menu, Screen screen, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
    }

    private static String text(View form, int id) {
        // Trimmed, so a field holding only spaces counts as empty.
        return ((TextView) form.findViewById(id)).getText().toString().trim();
    }

    /**
     * Asks for a draw's id, date, numbers and extra number. A bad entry is refused with a message.
     * A draw id already stored gets the userDrawExists marker in its date, and a second OK
     * overwrites it.
     */
    public static void showAddNewDraw(final Activity activity, final Screen screen, final String databaseName, int licenseLevel,
                                      int licenseFlags, final String stringCombinations, final String fileNameWithRemotePath,
                                      View rootView, final DrawListListener listener, boolean chosenStats) {
        final View form = activity.getLayoutInflater().inflate(R.layout.add_draw, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.actionAddNewDraw).setView(form)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
        // OK gets its own listener after show(), replacing the builder's null one, so a refused
        // entry leaves the dialog open. Only the path that goes on to store the draw calls
        // dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = text(form, R.id.newDrawId);
                String date = text(form, R.id.newDrawDate);
                // The numbers and the extra are joined, then split on runs of spaces and commas,
                // so "3, 9,14" with "21" gives [3, 9, 14, 21]. The extra is always the last
                // element.
                String[] numbers = (text(form, R.id.newDrawNumbers) + " " + text(form, R.id.newDrawExtra)).trim().split("[ ,]+");
                String marker = activity.getString(R.string.userDrawExists);
                Map<Integer, String> dataToInsert = new HashMap<>();
                HashSet<Integer> seen = new HashSet<>();
                String error = null;

                // the main numbers, then the extra number as the last key
                if (id.isEmpty() || date.isEmpty() || text(form, R.id.newDrawExtra).isEmpty() || numbers.length != screen.config.numbersPerDraw + 1)
                    error = activity.getString(R.string.addDrawMissing, screen.config.numbersPerDraw);
                else
                    for (int i = 0; i < numbers.length; i++) {
                        // Anything that is not all digits becomes 0, which the range check below
                        // refuses.
                        int number = numbers[i].matches("\\d+") ? Integer.parseInt(numbers[i]) : 0;
                        // seen.add is false for a repeat, so the extra number may not equal any
                        // main number either. With maxNumber 40, an entry of 0, 41 or a second 9
                        // sets the error.
                        if (number < 1 || number > screen.config.maxNumber || !seen.add(number))
                            error = activity.getString(R.string.addDrawBadNumber, screen.config.maxNumber);
                        // The loop does not stop at an error, and the map is dropped when one is
                        // set. Keys run from 1, so with six main numbers the extra is key 7.
                        dataToInsert.put(i + 1, String.valueOf(number));
                    }
                if (error != null) {
                    UserMessages.show(activity, error);
                    return;
                }
                SQLiteDatabase db = CommonUtils.openDatabase(activity, screen, databaseName);
                // Counts every row with that id, user-entered or not.
                boolean exists = DatabaseUtils.queryNumEntries(db, "drawsnumbers", "draw_id=?", new String[] {id}) > 0;
                db.close();
                // On the first OK for an existing id, the marker is appended to the date and the
                // dialog stays open. The second OK finds the date ending in the trimmed marker and
                // goes on with exists true, and the date keeps the marker when it reaches the
                // listener.
                if (exists && !date.endsWith(marker.trim())) {
                    ((EditText) form.findViewById(R.id.newDrawDate)).setText(date + marker);
                    return;
                }
                dialog.dismiss();
                // exists tells the listener that the id is already stored; statistics reload after
                // the draw has been handed on.
                listener.applyDrawResult(dataToInsert, stringCombinations, id, date, fileNameWithRemotePath, exists);
                listener.loadStatistics();
            }
        });
    }

    /** Asks for a number or a draw id and lists the draws that match; an empty entry is refused. */
    public static void showSearch(final Activity activity, Screen screen, String databaseName, View rootView,
                                  final DrawListListener listener) {
        final EditText input = new EditText(activity);
        input.setHint(R.string.hintSearch);
        new AlertDialog.Builder(activity).setTitle(R.string.actionSearch).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString().trim();
                        // Trimmed first, so spaces alone count as empty. A search relies on the
                        // listener already holding a controller from a finished load.
                        if (value.isEmpty())
                            UserMessages.show(activity, activity.getString(R.string.searchEmpty));
                        else
                            listener.getListController().search(value);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
