/*
 * create sets the observer; bind later attaches the view and the limited flag, doing nothing for a
 * null helper.
 */
package com.jallevo.educatednumbers;

import android.view.View;

/**
 * The screen's statistics helper: its observer and the view it is bound to.
 */
public class StatsHelper {

    StatsObserver observer;

    View view;

    /**
     * Set only by bind; false until then.
     */
    boolean limited;

    public static StatsHelper create(StatsObserver observer) {
        StatsHelper helper = new StatsHelper();
        helper.observer = observer;
        return helper;
    }

    /** Binds the helper, when there is one, to the screen shown. */
    public static void bind(boolean limited, StatsHelper helper, View rootView) {
        if (helper != null) {
            helper.limited = limited;
            helper.view = rootView;
        }
    }
}
