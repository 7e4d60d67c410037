package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase messaging's message: it holds the message's data map.
 */
public class q {

    private final Map<String, String> data;

    public q(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> e() {
        return data;
    }
}
