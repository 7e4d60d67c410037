/*
 * Small view helpers: a one-button alert, showing or hiding a view while keeping its space, and
 * blocking the window's touches.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

public class UiUtils {

    public static void showAlertDialog(Activity activity, String title, String message, int icon, String button) {
        // The button has no listener, so tapping it just closes the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setIcon(icon).setPositiveButton(button, null).show();
    }

    public static void setViewShown(View view, boolean shown) {
        // INVISIBLE, not GONE, so the layout doesn't shift when the view hides.
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /** Lets the window take touches again, or stops it from taking them while work runs. */
    public static void setUserInteractionEnabled(Activity activity, boolean enabled) {
        if (enabled)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
