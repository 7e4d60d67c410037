/*
 * Copies a TitleEntry onto the toolbar; a null subtitle removes any subtitle shown.
 */
package com.jallevo.educatednumbers;

import android.widget.Toolbar;

public class ToolbarHelper {

    public static void setToolbarTitle(Toolbar toolbar, TitleEntry entry) {
        toolbar.setTitle(entry.title);
        toolbar.setSubtitle(entry.subtitle);
    }
}
