/*
 * Wraps one NumberStat for NumberStatsAdapter, sharing the object rather than copying it.
 */
package com.jallevo.educatednumbers;

/**
 * One row of the numbers' figures list.
 */
public class NumberStatRow {

    final NumberStatsManager.NumberStat stat;

    NumberStatRow(NumberStatsManager.NumberStat stat) {
        this.stat = stat;
    }
}
