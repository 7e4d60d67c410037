/*
 * Lets a popup read or replace the list of versions it shows.
 */
package com.jallevo.educatednumbers;

import java.util.ArrayList;

/**
 * Holds the versions that a popup lists.
 */
public interface ItemListHolder {

    ArrayList<ItemEntry> getItems();

    void setItems(ArrayList<ItemEntry> list);
}
