/*
 * Loads the pair counts on a background thread with one self-join query, then writes them into the
 * table's existing rows on the main thread. A header click builds a new Config and reloads in the
 * new order. The layout's rows are fixed: hideUnusedRows hides those past the visible count, and
 * shown keeps the visible ones.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jallevo.melate.R;

import java.util.ArrayList;

/**
 * The combinations table: each pair of numbers drawn together, how many draws held both and the
 * newest of them (lastAppearDrawID), in the layout's table rows after the header row.
 */
public class TableHelper {

    final Activity activity;

    /** The rows shown, for the export. */
    ArrayList<String[]> shown = new ArrayList<>();

    public TableHelper(Activity activity) {
        this.activity = activity;
    }

    public static class ResultHolder {
        /** Every pair, in the order asked for. */
        public ArrayList<String[]> rows;
    }

    public static class Config {
        /**
         * False loads in pair order; true uses orderBy and descending.
         */
        public boolean sorted;
        /** An SQL clause, "order by" and a column of the result: n1, cnt or lastAppearDrawID. */
        public String orderBy;
        public boolean descending;
        public Activity activity;
        public Screen screen;
        public String databaseName;
        public View rootView;
    }

    /**
     * Child 0 of this table is the header; data rows start at child 1.
     */
    private static TableLayout table(View rootView) {
        return rootView.findViewById(R.id.combinationsTable);
    }

    /** Computes the pairs from the database and fills the table's rows with them. */
    public static class LoadTask extends AsyncTask<Config, Void, ArrayList<String[]>> {

        private final TableHelper tableHelper;

        private final Config config;

        private final ResultHolder resultHolder;

        public LoadTask(TableHelper tableHelper, Config config, ResultHolder resultHolder, Runnable onLoaded) {
            this.tableHelper = tableHelper;
            this.config = config;
            this.resultHolder = resultHolder;
        }

        @Override
        protected ArrayList<String[]> doInBackground(Config... params) {
            // Uses the constructor's config rather than params; nothing here touches a view, as it
            // runs off the main thread.
            SQLiteDatabase db = CommonUtils.openDatabase(config.activity, config.screen, config.databaseName);
            // a.draw_number<b.draw_number counts each pair once, smaller first, never pairing a
            // number with itself; max(a.draw_id) is the newest draw holding both.
            Cursor cursor = db.rawQuery("select a.draw_number n1, b.draw_number n2, count(*) cnt, max(a.draw_id) lastAppearDrawID "
                    + "from drawsnumbers a join drawsnumbers b on a.draw_id=b.draw_id and a.draw_number<b.draw_number group by n1, n2 "
                    + (config.sorted ? config.orderBy + (config.descending ? " desc," : ",") : "order by") + " n1, n2", null);
            ArrayList<String[]> rows = new ArrayList<>();
            while (cursor.moveToNext())
                rows.add(new String[] {cursor.getString(0) + " - " + cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            cursor.close();
            db.close();
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<String[]> rows) {
            resultHolder.rows = rows;
            // A new list replaces shown, so a reference taken earlier keeps the old rows.
            tableHelper.shown = new ArrayList<>();
            TableLayout table = table(config.rootView);
            // Fills only as many rows as both the table and the result have; further pairs stay
            // only in resultHolder.
            for (int i = 1; i < table.getChildCount() && i <= rows.size(); i++) {
                ViewGroup row = (ViewGroup) table.getChildAt(i);
                for (int column = 0; column < 3; column++)
                    ((TextView) row.getChildAt(column)).setText(rows.get(i - 1)[column]);
                // the row carries its draw, for the draw details
                row.setId(Integer.parseInt(rows.get(i - 1)[2]));
                // Rows hidden by hideUnusedRows are filled but left out of shown.
                if (row.getVisibility() == View.VISIBLE)
                    tableHelper.shown.add(rows.get(i - 1));
            }
        }
    }

    public static void hideUnusedRows(View rootView, int visibleRows, int rowCount) {
        // i + 1 skips the header, so visibleRows 5 with rowCount 8 hides children 6 to 8.
        for (int i = visibleRows; i < rowCount; i++)
            table(rootView).getChildAt(i + 1).setVisibility(View.GONE);
    }

    /** The header's columns and the rows take short clicks. */
    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        TableLayout table = table(rootView);
        ViewGroup header = (ViewGroup) table.getChildAt(0);
        for (int i = 0; i < header.getChildCount(); i++)
            header.getChildAt(i).setOnClickListener(listener);
        // Starts at 1, so the header row itself takes no click; its columns have their own
        // listeners.
        for (int i = 1; i < table.getChildCount(); i++)
            table.getChildAt(i).setOnClickListener(listener);
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        TableLayout table = table(rootView);
        for (int i = 1; i < table.getChildCount(); i++)
            table.getChildAt(i).setOnLongClickListener(listener);
    }

    /**
     * A header's id sorts the table by that column (the same column again: the other way) and
     * returns the new config; any other id returns null.
     */
    public static Config handleClick(int id, Config config, TableHelper tableHelper, ResultHolder resultHolder) {
        String column = id == R.id.headerPair ? "n1" : id == R.id.headerCount ? "cnt" : id == R.id.headerLastDraw ? "lastAppearDrawID" : null;
        if (column == null)
            return null;
        Config sorted = new Config();
        sorted.sorted = true;
        sorted.orderBy = "order by " + column;
        // Toggles when the same column is clicked again; a new column starts ascending.
        sorted.descending = sorted.orderBy.equals(config.orderBy) && !config.descending;
        sorted.activity = config.activity;
        sorted.screen = config.screen;
        sorted.databaseName = config.databaseName;
        sorted.rootView = config.rootView;
        // The pool executor lets the load run beside other AsyncTasks instead of waiting in the
        // serial queue.
        new LoadTask(tableHelper, sorted, resultHolder, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sorted);
        return sorted;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.table, menu);
    }
}
