/*
 * Shows a message to the user as a long toast, with no title or action.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.widget.Toast;

public class UserMessages {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
