/*
 * Builds each number's figures by reading the draws newest first, then adds user counts from a
 * server answer, sorts by one column and turns them into list rows. The header marks follow the
 * same SortOptions that sortStats uses. Every database access opens and closes its own connection.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.jallevo.melate.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Each number's figures: how many users shared it, and from the database its total appearances,
 * its delay and its hot/cold count.
 */
public class NumberStatsManager {

    private final Activity activity;

    /**
     * Null from the two-argument constructor; passed to CommonUtils.openDatabase as is.
     */
    private final String databaseName;

    private final GameSettings settings;

    public NumberStatsManager(Activity activity, String databaseName, GameSettings settings) {
        this.activity = activity;
        this.databaseName = databaseName;
        this.settings = settings;
    }

    public NumberStatsManager(Activity activity, GameSettings settings) {
        this(activity, null, settings);
    }

    public static class NumberStat {
        public int number;
        public int users;
        public int total;
        /** Draws since the number was last drawn. */
        public int delay;
        /** Appearances in the newest draws. */
        public int hotCold;
    }

    /** Each column's order: 0 unsorted, 1 ascending, 2 descending. */
    public static class SortOptions {
        public int userNumberSort;
        public int numberSort;
        public int totalSort;
        public int delaySort;
    }

    /**
     * Adds the shared numbers menu only when refresh is true.
     */
    public static void createOptionsMenu(Menu menu, MenuInflater inflater, boolean refresh) {
        if (refresh)
            inflater.inflate(R.menu.shared_numbers, menu);
    }

    /** True when the database holds draws. */
    public static boolean isDatabaseAvailable(Activity activity, String databaseName, GameSettings settings) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, settings, databaseName);
        // drawsnumbers holds one row per drawn number, so a single row makes this true.
        boolean available = DatabaseUtils.queryNumEntries(db, "drawsnumbers") > 0;
        db.close();
        return available;
    }

    /**
     * The figures from the database of each main number (extra: each extra number), with the
     * hot/cold count over the newest hotColdDraws draws. A number never drawn has a delay of all
     * the draws.
     */
    public NumberStat[] readStats(boolean extra, int hotColdDraws) {
        // Index i holds number i + 1, so a drawn number n must lie in 1..length.
        NumberStat[] stats = new NumberStat[extra ? settings.config.extraStatsCount : settings.config.mainStatsCount];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new NumberStat();
            stats[i].number = i + 1;
            // -1 marks a number not yet met in the newest-first scan.
            stats[i].delay = -1;
        }
        SQLiteDatabase db = CommonUtils.openDatabase(activity, settings, databaseName);
        // Newest first matters: the first row of a number gives its delay, and the first
        // hotColdDraws draws are the newest.
        Cursor cursor = db.rawQuery(extra ? "select draw_id, draw_number_joker from drawsjokers where is_extra_number=1 order by draw_id desc"
                : "select draw_id, draw_number from drawsnumbers order by draw_id desc", null);
        int draws = 0;
        String drawId = null;
        while (cursor.moveToNext()) {
            // Rows of one draw come together, so a new draw_id starts the next draw; draws is 1
            // for the newest.
            if (!cursor.getString(0).equals(drawId)) {
                draws++;
                drawId = cursor.getString(0);
            }
            NumberStat stat = stats[cursor.getInt(1) - 1];
            stat.total++;
            // Example: a number first met in the third newest draw has draws 3, so delay 2, two
            // draws since.
            if (stat.delay < 0)
                stat.delay = draws - 1;
            // With hotColdDraws 10 the ten newest draws count; 0 or less counts none.
            if (draws <= hotColdDraws)
                stat.hotCold++;
        }
        cursor.close();
        db.close();
        // A number never drawn gets the draw count as its delay, 0 on an empty table.
        for (NumberStat stat : stats)
            if (stat.delay < 0)
                stat.delay = draws;
        return stats;
    }

    /** The figures from the database, with the user counts of the server's answer. */
    public NumberStat[] parseSharedStats(boolean extra, JSONObject answer, int hotColdDraws) {
        NumberStat[] stats = readStats(extra, hotColdDraws);
        // The key depends on extra; a missing array leaves every users count at 0.
        JSONArray users = answer.optJSONArray(extra ? "JsonRespExtraNumbers" : "JsonRespNumbers");
        for (int i = 0; users != null && i < users.length(); i++) {
            int number = users.optJSONObject(i).optInt("number");
            // Numbers outside 1..stats.length are skipped rather than indexed.
            if (number >= 1 && number <= stats.length)
                stats[number - 1].users = users.optJSONObject(i).optInt("users");
        }
        return stats;
    }

    /** Sorts by the one column that the options set; ties go by number. */
    public void sortStats(NumberStat[] stats, final SortOptions options) {
        Arrays.sort(stats, new Comparator<NumberStat>() {

            @Override
            public int compare(NumberStat a, NumberStat b) {
                // The direction comes from the highest option, so any option at 2 makes the sort
                // descending.
                int order = Math.max(Math.max(options.userNumberSort, options.numberSort), Math.max(options.totalSort, options.delaySort));
                // The column is the first set among users, total and delay; numberSort alone or
                // nothing set sorts by number.
                int difference = options.userNumberSort > 0 ? a.users - b.users : options.totalSort > 0 ? a.total - b.total
                        : options.delaySort > 0 ? a.delay - b.delay : a.number - b.number;
                // Ties always go by number ascending, even when descending. Example: totalSort 2
                // with totals 5 and 7 gives -(5 - 7) = 2, placing 7 first.
                return difference == 0 ? a.number - b.number : order == 2 ? -difference : difference;
            }
        });
    }

    /** A row for each figure of the arrays given. */
    public ArrayList<NumberStatRow> buildRows(NumberStat[] primary, NumberStat[] secondary, NumberStat[] archive, boolean showAll) {
        ArrayList<NumberStatRow> rows = new ArrayList<>();
        // Null arrays and null entries are skipped; rows keep the order primary, secondary,
        // archive.
        for (NumberStat[] stats : new NumberStat[][] {primary, secondary, archive})
            for (int i = 0; stats != null && i < stats.length; i++)
                if (stats[i] != null)
                    rows.add(new NumberStatRow(stats[i]));
        return rows;
    }

    /** Marks the sorted header with its direction. */
    public void updateSortIndicators(View rootView, SortOptions options) {
        int[] headers = {R.id.tViewStatsNumberUser, R.id.tViewStatsNumber, R.id.tViewStatsTotal, R.id.tViewStatsDelay};
        int[] orders = {options.userNumberSort, options.numberSort, options.totalSort, options.delaySort};
        for (int i = 0; i < headers.length; i++) {
            TextView header = rootView.findViewById(headers[i]);
            // Strips an earlier up or down triangle first, so repeated calls don't stack marks.
            String title = header.getText().toString().replaceAll(" [\u25B2\u25BC]$", "");
            // 1 appends an up triangle, 2 a down one, 0 leaves the bare title.
            header.setText(orders[i] == 0 ? title : title + (orders[i] == 1 ? " \u25B2" : " \u25BC"));
        }
    }
}
