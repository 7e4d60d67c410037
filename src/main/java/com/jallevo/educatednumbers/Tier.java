/*
 * Plain holder of a prize row's values, with no checks.
 */
package com.jallevo.educatednumbers;

/**
 * One prize row: its title, how many numbers it takes and its group.
 */
public class Tier {
    public String title;
    public int numberCount;
    public int group;
}
