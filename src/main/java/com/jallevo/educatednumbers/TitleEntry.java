/*
 * Builds a toolbar title; the subtitle is label and value joined by a space, or null when
 * showSubtitle is false.
 */
package com.jallevo.educatednumbers;

/**
 * A toolbar title: the title, and a subtitle of a label and a value.
 */
public class TitleEntry {

    String title;

    String subtitle;

    public static TitleEntry create(String title, String label, String value, String suffix, boolean showSubtitle,
                                    boolean upperCase, Object tag) {
        TitleEntry entry = new TitleEntry();
        entry.title = title;
        entry.subtitle = showSubtitle ? label + " " + value : null;
        return entry;
    }
}
