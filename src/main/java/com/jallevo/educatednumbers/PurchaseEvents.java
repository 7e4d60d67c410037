/*
 * The activity implements it; popups read the settings through it and report the chosen level and
 * version, which it then tries to buy.
 */
package com.jallevo.educatednumbers;

/**
 * What the purchase popups hand to the app, which holds the billing.
 */
public interface PurchaseEvents {

    /** The settings whose versions are on sale. */
    GameSettings getGameSettings();

    /** The user chose to buy the version at that level. */
    void onVersionChosen(int level, String version);

    interface Callback {
        void onClosed();
    }
}
