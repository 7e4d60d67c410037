/*
 * Tests DrawDatabaseWriter against a separate "test.db" database. importDrawRecord splits a
 * '#'-separated record into drawsnumbers, drawsjokers and the two additional tables.
 * importRemoteDraw stores a JSON draw and derives its order columns from the draws stored before
 * it.
 */
package com.jallevo.melate;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jallevo.educatednumbers.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawDatabaseWriterTest {

    /**
     * JUnit makes a new instance for each test, so each test opens the database again through this
     * initializer.
     */
    private final SQLiteDatabase db = CommonUtils.openDatabase(RuntimeEnvironment.getApplication(), null, "test.db");

    private String column(String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    @Test
    public void importDrawRecordWritesEachSectionToItsTable() {
        DrawDatabaseWriter writer = new DrawDatabaseWriter(db);
        // The row for 4 shows where the fields land: in "4,2,1,3.5,7,2,12.5" the second value is
        // delay_number 2, the fifth is total_appear_number 7 and the last is total_percent 12.5.
        writer.importDrawRecord("100#2025-03-01#9,1#4,2,1,3.5,7,2,12.5#8,0,0,1.0,9,1,16.1*5,1,1,2.0,3,3,5.4*6,3,2,4.0,2,4,3.6#7,0,3,1.0,4,5,7.1");
        // a second import of the same draw replaces its rows
        writer.importDrawRecord("100#2025-03-01#9,1#4,2,1,3.5,7,2,12.5#8,0,0,1.0,9,1,16.1*5,1,1,2.0,3,3,5.4*6,3,2,4.0,2,4,3.6#7,0,3,1.0,4,5,7.1");
        // Each of 4 and 8 appears once, so importing the same draw twice left no duplicate rows.
        assertEquals("4,8", column("select group_concat(draw_number) from drawsnumbers where draw_id=100"));
        assertEquals("2|7|12.5", column("select delay_number||'|'||total_appear_number||'|'||total_percent from drawsnumbers where draw_number=4"));
        assertEquals("9", column("select group_concat(draw_number_joker) from drawsjokers where is_extra_number=1"));
        assertEquals("5", column("select group_concat(draw_number) from drawsNumbersAdditional_A"));
        assertEquals("6,7", column("select group_concat(draw_number) from drawsNumbersAdditional_B"));
    }

    @Test
    public void importRemoteDrawDerivesOrdersFromEarlierDraws() throws Exception {
        DrawDatabaseWriter writer = new DrawDatabaseWriter(db);
        writer.importDrawRecord("1#2025-01-01#9#4,0,0,0,1,0,50#8,0,0,0,1,0,50");
        writer.importDrawRecord("2#2025-01-04#9#4,0,0,0,2,0,50#5,0,0,0,1,0,50");
        DrawDatabaseWriter.DrawRecord draw = writer.importRemoteDraw(new JSONObject("{drawID:3, drawDate:'2025-01-08', drawExtra:'11',"
                + " drawNumbers:['4','8','30'], drawNumbersRevancha:['1','2'], drawNumbersRevanchita:[]}"));
        // numbers keeps the JSON order, so index 1 is "8". In SQLite, || with a NULL operand gives
        // NULL, so the "|" expected below shows that both order columns hold empty strings for a
        // number never drawn before.
        assertEquals("8", draw.numbers[1]);
        // 4 has the most earlier appearances of the three numbers drawn before
        assertEquals("2", column("select total_appear_order from drawsnumbers where draw_id=3 and draw_number=4"));
        // 30 was never drawn before, so it has no orders
        assertEquals("|", column("select delay_order||'|'||total_appear_order from drawsnumbers where draw_id=3 and draw_number=30"));
        assertEquals("11", column("select draw_number_joker from drawsjokers where draw_id=3"));
        // drawNumbersRevancha fills drawsNumbersAdditional_A, and the empty drawNumbersRevanchita
        // list writes no rows to B.
        assertEquals("1,2", column("select group_concat(draw_number) from drawsNumbersAdditional_A where draw_id=3"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "drawsNumbersAdditional_B"));
    }
}
