/*
 * Adds nothing to NetworkStatus; it only passes the context on.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

/**
 * Another name for NetworkStatus.
 */
public class ConnectivityChecker extends NetworkStatus {

    public ConnectivityChecker(Context context) {
        super(context);
    }
}
