/*
 * Copies two flags from the screen config once, at construction. offerPurchase starts false until
 * DetailsConfigurator sets it.
 */
package com.jallevo.educatednumbers;

/**
 * What the draw details show, from the screen's config.
 */
public class DisplayOptions {

    boolean showExtraNumber;

    boolean showStatistics;

    boolean offerPurchase;

    public DisplayOptions(Screen screen) {
        showExtraNumber = screen.config.showExtraNumber;
        showStatistics = screen.config.showStatistics;
    }
}
