/*
 * Stand-in for Google Play services (not served by any registry): the keyed values of a data
 * item, kept as bytes in the item by Java serialization.
 */
package com.google.android.gms.wearable;

import org.apache.commons.lang3.SerializationUtils;

import java.util.HashMap;

public class DataMap {

    private final HashMap<String, Object> map;

    DataMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public static DataMap fromByteArray(byte[] bytes) {
        return new DataMap(SerializationUtils.deserialize(bytes));
    }

    byte[] toByteArray() {
        return SerializationUtils.serialize(map);
    }

    public void putByteArray(String key, byte[] value) {
        map.put(key, value);
    }

    public byte[] getByteArray(String key) {
        // A value of another type throws ClassCastException here; Play services logs and returns
        // null.
        return (byte[]) map.get(key);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }
}
