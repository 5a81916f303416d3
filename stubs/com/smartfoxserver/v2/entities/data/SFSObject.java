/*
 * Replacement for the SmartFox API's typed object (the client library is not served): named
 * values, each read back as the type it was put with; a value of another type reads as a
 * ClassCastException, a missing one as null.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    /**
     * Values are kept as plain Java objects with no wire form; SmartFox's SFSObject also
     * serializes to binary and JSON.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Integer getInt(String key) {
        return (Integer) values.get(key);
    }

    public Long getLong(String key) {
        return (Long) values.get(key);
    }

    public Boolean getBool(String key) {
        return (Boolean) values.get(key);
    }

    public String getUtfString(String key) {
        return (String) values.get(key);
    }

    public String getText(String key) {
        return (String) values.get(key);
    }

    public byte[] getByteArray(String key) {
        return (byte[]) values.get(key);
    }

    public ISFSArray getSFSArray(String key) {
        return (ISFSArray) values.get(key);
    }

    public ISFSObject getSFSObject(String key) {
        return (ISFSObject) values.get(key);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBool(String key, boolean value) {
        values.put(key, value);
    }

    public void putUtfString(String key, String value) {
        values.put(key, value);
    }

    public void putText(String key, String value) {
        values.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        values.put(key, value);
    }

    public void putSFSArray(String key, ISFSArray value) {
        values.put(key, value);
    }

    public void putSFSObject(String key, ISFSObject value) {
        values.put(key, value);
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
