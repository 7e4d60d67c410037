/*
 * Fills each number_stat_row with a NumberStat's five figures, reusing a recycled row view when
 * the list passes one.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallevo.melate.R;

import java.util.List;

/**
 * Shows the rows as the header's columns: number, users, total, delay, hot/cold.
 */
public class NumberStatsAdapter extends ArrayAdapter<NumberStatRow> {

    public NumberStatsAdapter(Context context, List<NumberStatRow> rows) {
        super(context, R.layout.number_stat_row, rows);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Without a recycled view the row is inflated unattached, since the ListView adds it
        // itself.
        ViewGroup row = (ViewGroup) (view != null ? view : LayoutInflater.from(getContext()).inflate(R.layout.number_stat_row, parent, false));
        NumberStatsManager.NumberStat stat = getItem(position).stat;
        // Child i of the row gets values[i], so the layout's first five children must be TextViews
        // in this order.
        int[] values = {stat.number, stat.users, stat.total, stat.delay, stat.hotCold};
        for (int i = 0; i < values.length; i++)
            ((TextView) row.getChildAt(i)).setText(String.valueOf(values[i]));
        return row;
    }
}
