/*
 * Immutable pair; the activity builds a new one on each request from its database name and the
 * screen's limited flag.
 */
package com.jallevo.educatednumbers;

/**
 * The app's side of the draw details: its database and whether the user's version is limited.
 */
public class MainConfig {

    public final String databaseName;

    public final boolean limited;

    public MainConfig(String databaseName, boolean limited) {
        this.databaseName = databaseName;
        this.limited = limited;
    }
}
