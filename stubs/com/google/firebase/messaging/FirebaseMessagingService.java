package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase messaging's service, whose served build names these members otherwise:
 * the host (a test or the start runner) delivers a new token to r and a message to p.
 */
public class FirebaseMessagingService extends Service {

    public void r(String token) {
    }

    public void p(q message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
