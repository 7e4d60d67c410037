/*
 * Writes draw results into SQLite tables from two inputs: a delimited text line and a JSON object.
 * For a text line, importDrawRecord splits the line into up to three '*' sections of '#' rows.
 * parseDrawRows turns those rows into parallel arrays on a DrawRecord, and importDrawRecord then
 * replaces that draw's rows in drawsnumbers, drawsjokers and the two additional tables. For JSON,
 * importRemoteDraw calls storeDraw once for the main numbers and once for each non-empty
 * additional array. storeDraw computes each number's statistics from rows dated earlier in the
 * same table before inserting. Every write goes through the one SQLiteDatabase given to the
 * constructor, which this class never opens or closes.
 */
package com.jallevo.melate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class DrawDatabaseWriter {

    private SQLiteDatabase db;

    DrawDatabaseWriter(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * One draw as it passes between parsing and insertion. storeDraw fills only id, date, numbers
     * and extraNumber and leaves details null; importDrawRecord also fills details.
     */
    public static class DrawRecord {

        String drawId;

        String drawDate;

        String jokerNumber;

        String extraNumber;

        /**
         * Index i here lines up with index i of every array in details, and parseDrawRows
         * reallocates them all together.
         */
        String[] numbers;

        DrawDetails details;

    }

    /**
     * Per-number statistics kept as parallel arrays, one slot per entry of DrawRecord.numbers, all
     * as the raw strings read from the input.
     */
    private static class DrawDetails {
        String drawId;

        String drawDate;

        String[] delayNumbers;

        String[] delayOrders;

        String[] delayAvgs;

        String[] totalAppearNumbers;

        String[] totalAppearOrders;

        String[] totalPercents;

    }

    /**
     * Reads drawRows from offset to the end. Each row is split on commas into seven fields in a
     * fixed order: number, delay number, delay order, delay average, total appearances, appearance
     * order and percent. Fields past the seventh are ignored, and a row with fewer than seven
     * throws ArrayIndexOutOfBoundsException. draw.details must already be set. All arrays are
     * replaced, so a second call discards the first call's values.
     */
    private DrawRecord parseDrawRows (String[] drawRows, DrawRecord draw, int offset) {
        // Example: a 9-element drawRows with offset 3 gives size 6, and drawRows[3] lands in index
        // 0.
        int size = drawRows.length - offset;
        draw.numbers = new String[size];
        draw.details.delayNumbers = new String[size];
        draw.details.totalAppearNumbers = new String[size];
        draw.details.delayOrders = new String[size];
        draw.details.delayAvgs = new String[size];
        draw.details.totalAppearOrders = new String[size];
        draw.details.totalPercents = new String[size];

        for(int i = 0 ; i < size; i++) {
            String[] numberElements = drawRows[i + offset].split(",");
            draw.numbers[i] = numberElements[0];
            draw.details.delayNumbers[i] = numberElements[1];
            draw.details.delayOrders[i] = numberElements[2];
            draw.details.delayAvgs[i] = numberElements[3];
            draw.details.totalAppearNumbers[i] = numberElements[4];
            draw.details.totalAppearOrders[i] = numberElements[5];
            draw.details.totalPercents[i] = numberElements[6];
        }
        return draw;
    }

    /**
     * Inserts one table's worth of a JSON draw and returns the record without details. The number
     * array is read before the transaction, so a missing drawNumbersKey makes optJSONArray return
     * null and length() throws before anything is written.
     */
    private DrawRecord storeDraw(JSONObject jsonDraw, String drawNumbersTable, String drawNumbersKey, String drawJokersTable, String drawJokersKey) {

        DrawRecord draw = new DrawRecord();

        // optString yields an empty string, not null, when a key is absent.
        draw.drawId = jsonDraw.optString("drawID");
        draw.drawDate = jsonDraw.optString("drawDate");
        draw.numbers = new String[jsonDraw.optJSONArray(drawNumbersKey).length()];
        for(int i = 0; i < draw.numbers.length; i++)
            draw.numbers[i] = jsonDraw.optJSONArray(drawNumbersKey).optString(i);

        // The delete and every insert for this table commit together. If anything throws,
        // endTransaction runs without setTransactionSuccessful and all of them are rolled back.
        db.beginTransaction();
        try {
            // The additional tables pass null keys, so only the main call touches the jokers
            // table.
            if(drawJokersKey != null && drawJokersKey.length() > 0) {
                draw.extraNumber = jsonDraw.optString(drawJokersKey);
                // Because optString returns "" for an absent key, an empty extra skips both the
                // delete and the insert. Any existing joker row for this draw is then left as it
                // was.
                if(draw.extraNumber != null && draw.extraNumber.length() > 0) {
                    db.execSQL("delete from " + drawJokersTable + " where draw_id=? and draw_date=?;",
                            new Object[] { draw.drawId, draw.drawDate });
                    db.execSQL("INSERT INTO "+  drawJokersTable + " " +
                            "(draw_id, draw_date, draw_number_joker, is_extra_number, user_input) VALUES (?, ?, ?, 1, 0);",
                            new Object[] { draw.drawId, draw.drawDate, draw.extraNumber });
                }
            }

            // Clearing this draw first makes a repeated import replace its rows rather than add
            // duplicates. It also keeps the draw's own rows out of the draw_date<? queries below.
            db.execSQL(
                    "delete from " + drawNumbersTable + " where draw_id=? and draw_date=?;",
                    new Object[] { draw.drawId, draw.drawDate });
            for (int i = 0; i < draw.numbers.length; i++) {
                // Orders stay empty when a number has no earlier appearance
                String delay = "";
                String totalAppearOrder = "";
                String avg = "";
                String totalPercent = "";

                // Lists each number seen before this draw once, ordered by delay_number. The
                // 0-based position of this draw's number becomes delay; for example, third in the
                // list gives "2".
                Cursor delayCursor = db.rawQuery(
                        "select draw_number drawnumber from " + drawNumbersTable + " a where draw_date<? "
                        +"group by draw_number "
                        +"order by delay_number;", new String[] { draw.drawDate });

                // The whole cursor is walked even after a match; the grouping means at most one
                // row can match.
                while(delayCursor.moveToNext())
                    if(delayCursor.getString(0).equals(draw.numbers[i]))
                        delay = String.valueOf(delayCursor.getPosition());
                delayCursor.close();

                // An aggregate without GROUP BY always returns exactly one row, so moveToFirst
                // needs no check. With no earlier rows for the number the value is SQL NULL.
                Cursor avgCursor = db.rawQuery(
                        "select avg(delay_number) " +
                                "from " + drawNumbersTable +
                                " where draw_number = ? and draw_date<?;", new String[] { draw.numbers[i], draw.drawDate });
                avgCursor.moveToFirst();
                avg = avgCursor.getString(0);
                avgCursor.close();

                // Same position lookup as the delay query, but ordered by how many earlier rows
                // each number has, fewest first.
                Cursor totalAppearOrderCursor = db.rawQuery(
                        "select draw_number " +
                                "from " + drawNumbersTable + " where draw_date<? " +
                                "group by draw_number order by count(*);", new String[] { draw.drawDate });
                while(totalAppearOrderCursor.moveToNext())
                    if(totalAppearOrderCursor.getString(0).equals(draw.numbers[i]))
                        totalAppearOrder = String.valueOf(totalAppearOrderCursor.getPosition());
                totalAppearOrderCursor.close();

                // Unlike the queries above, this counts rows of every date, and rows inserted by
                // earlier passes of this loop count in both totals. Example: 12 rows for the
                // number out of 600 in the table gives 2.0. A number with no rows yields no group,
                // so moveToFirst fails and "0" is stored.
                Cursor totalPercentCursor = db.rawQuery("select round(CAST(count(*)*100 AS REAL)/CAST((select count(*) from " + drawNumbersTable + ") AS REAL),7) from " + drawNumbersTable + " where draw_number=? group by draw_number;", new String[] { draw.numbers[i] });
                if(totalPercentCursor.moveToFirst())
                    totalPercent = totalPercentCursor.getString(0);
                else
                    totalPercent = "0";
                totalPercentCursor.close();

                // user_input 0 marks the row as imported, not entered by the user.
                db.execSQL("INSERT INTO " + drawNumbersTable + " " +
                        "(draw_id, draw_date, draw_number, delay_order, delay_avg, total_appear_order, total_percent, user_input) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, 0);",
                        new Object[] { draw.drawId, draw.drawDate, draw.numbers[i], delay, avg, totalAppearOrder, totalPercent });

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return draw;
    }

    /**
     * The first '*' section holds the draw id, date and extra field, then one row per number.
     * Sections two and three, if present, hold only number rows, for drawsNumbersAdditional_A and
     * _B. Example: "100#d#7#5,1,2,3,4,5,6*9,1,2,3,4,5,6" stores main number 5, extra 7 and number
     * 9 in table A. Nothing here opens a transaction.
     */
    DrawRecord importDrawRecord (String line)  {
        // The asterisk is escaped because split takes a regular expression. Trailing empty
        // sections are dropped, so "x**" yields one element.
        String[] records = line.split("\\*");
        String[] drawRows = records[0].split("#");
        DrawRecord draw = new DrawRecord();

        draw.drawId = drawRows[0];
        draw.drawDate = drawRows[1];
        // Only the text before the first comma of the third field is kept. An empty field gives
        // null, so no extra-number row is inserted. A line with fewer than three '#' fields throws
        // here.
        draw.extraNumber = drawRows[2].length() > 0 ? drawRows[2].split(",")[0] : null;

        // parseDrawRows writes into details, so it must exist before the call.
        draw.details = new DrawDetails();

        draw = parseDrawRows(drawRows, draw, 3);

        // Both main tables are cleared for this draw whether or not the line carries an extra
        // number, unlike storeDraw.
        db.execSQL("delete from drawsnumbers where draw_id=? and draw_date=?;", new Object[] { draw.drawId, draw.drawDate });
        db.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;", new Object[] { draw.drawId, draw.drawDate });
        if(draw.extraNumber != null && draw.extraNumber.length() > 0)

            db.execSQL("INSERT INTO drawsjokers " +
                    "(draw_id, draw_date, draw_number_joker, is_extra_number, user_input) VALUES (?, ?, ?, 1, 0);",
                    new Object[] { draw.drawId, draw.drawDate, draw.extraNumber });

        if(draw.jokerNumber != null && draw.jokerNumber.length() > 0)
            db.execSQL("INSERT INTO drawsjokers " +
                    "(draw_id, draw_date, draw_number_joker, delay_number_joker, total_appear_number_joker, is_extra_number, user_input) VALUES (?, ?, ?, ?, ?, 0, 0);",
                    new Object[] { draw.drawId, draw.drawDate, draw.jokerNumber, draw.details.drawId, draw.details.drawDate });

        // Statistics come straight from the line here; nothing is computed from stored rows as
        // storeDraw does.
        for(int i = 0 ; i < draw.numbers.length; i++) {
                db.execSQL("INSERT INTO drawsnumbers " +
                        "( draw_id, " +
                        "draw_date, " +
                        "draw_number, " +
                        "delay_number, " +
                        "delay_order, " +
                        "delay_avg, " +
                        "total_appear_number, " +
                        "total_appear_order, " +
                        "total_percent, " +
                        "user_input) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
                        new Object[] {
                                draw.drawId, draw.drawDate, draw.numbers[i],
                                draw.details.delayNumbers[i],
                                draw.details.delayOrders[i],
                                draw.details.delayAvgs[i],
                                draw.details.totalAppearNumbers[i],
                                draw.details.totalAppearOrders[i],
                                draw.details.totalPercents[i] });
        }

        // Table A is cleared only when its section is present and non-empty. A line without it
        // leaves existing table A rows for this draw in place.
        if(records.length > 1 && records[1].length() > 0) {
            db.execSQL("delete from drawsNumbersAdditional_A where draw_id=? and draw_date=?;", new Object[] { draw.drawId, draw.drawDate });

            drawRows = records[1].split("#");
            // Overwrites numbers and details with section A; id, date and extraNumber carry over.
            draw = parseDrawRows(drawRows, draw, 0);

            for(int i = 0 ; i < draw.numbers.length; i++) {
                db.execSQL("INSERT INTO drawsNumbersAdditional_A " +
                        "( draw_id, " +
                        "draw_date, " +
                        "draw_number, " +
                        "delay_number, " +
                        "delay_order, " +
                        "delay_avg, " +
                        "total_appear_number, " +
                        "total_appear_order, " +
                        "total_percent, " +
                        "user_input) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
                        new Object[] {
                                draw.drawId, draw.drawDate, draw.numbers[i],
                                draw.details.delayNumbers[i],
                                draw.details.delayOrders[i],
                                draw.details.delayAvgs[i],
                                draw.details.totalAppearNumbers[i],
                                draw.details.totalAppearOrders[i],
                                draw.details.totalPercents[i] });
            }
        }

        if(records.length > 2 && records[2].length() > 0) {
            db.execSQL("delete from drawsNumbersAdditional_B where draw_id=? and draw_date=?;", new Object[] { draw.drawId, draw.drawDate });

            drawRows = records[2].split("#");
            draw = parseDrawRows(drawRows, draw, 0);

            for(int i = 0 ; i < draw.numbers.length; i++) {
                db.execSQL("INSERT INTO drawsNumbersAdditional_B " +
                        "( draw_id, " +
                        "draw_date, " +
                        "draw_number, " +
                        "delay_number, " +
                        "delay_order, " +
                        "delay_avg, " +
                        "total_appear_number, " +
                        "total_appear_order, " +
                        "total_percent, " +
                        "user_input) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
                        new Object[] {
                                draw.drawId, draw.drawDate, draw.numbers[i],
                                draw.details.delayNumbers[i],
                                draw.details.delayOrders[i],
                                draw.details.delayAvgs[i],
                                draw.details.totalAppearNumbers[i],
                                draw.details.totalAppearOrders[i],
                                draw.details.totalPercents[i] });
            }
        }
        // numbers and details belong to the last section parsed, which is not always the main one.
        return draw;
    }

    /**
     * A missing "drawNumbersRevancha" or "drawNumbersRevanchita" array stores nothing in its table.
     * Each storeDraw call commits separately, and only the main record is returned.
     */
    DrawRecord importRemoteDraw (JSONObject jsonDraw) {

        // Only this call passes joker arguments, so only the main draw can write drawsjokers.
        DrawRecord draw = storeDraw(jsonDraw, "drawsnumbers", "drawNumbers", "drawsjokers", "drawExtra");

        // Checking for null first also keeps storeDraw from throwing on a missing array.
        if(jsonDraw.optJSONArray("drawNumbersRevancha") != null && jsonDraw.optJSONArray("drawNumbersRevancha").length() > 0)
            storeDraw(jsonDraw, "drawsNumbersAdditional_A", "drawNumbersRevancha", null, null);


        if((jsonDraw.optJSONArray("drawNumbersRevanchita") != null && jsonDraw.optJSONArray("drawNumbersRevanchita").length() > 0))
            storeDraw(jsonDraw, "drawsNumbersAdditional_B", "drawNumbersRevanchita", null, null);

        return draw;
    }

}
