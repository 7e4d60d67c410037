package com.jallevo.educatednumbers;

/**
 * Whoever the statistics helper reports to; the app calls none of its members.
 */
public interface StatsObserver {
}
