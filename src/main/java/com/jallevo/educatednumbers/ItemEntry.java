/*
 * Pairs a version's name with its level; toString gives the name, so a list adapter shows it.
 */
package com.jallevo.educatednumbers;

/**
 * A version on sale and its level.
 */
public class ItemEntry {

    public final String name;

    public final int level;

    ItemEntry(String name, int level) {
        this.name = name;
        this.level = level;
    }

    @Override
    public String toString() {
        return name;
    }
}
