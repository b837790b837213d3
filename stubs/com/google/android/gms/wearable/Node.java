/*
 * Stand-in for Google Play services (not served by any registry): a connected device.
 */
package com.google.android.gms.wearable;

public class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
