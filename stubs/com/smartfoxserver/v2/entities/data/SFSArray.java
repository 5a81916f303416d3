/*
 * Replacement for the SmartFox API's typed array (the client library is not served): an ordered
 * list of values, each read back as the type it was added with.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<Object> values = new ArrayList<>();

    public static SFSArray newInstance() {
        return new SFSArray();
    }

    public int size() {
        return values.size();
    }

    public ISFSObject getSFSObject(int index) {
        return (ISFSObject) values.get(index);
    }

    public Integer getInt(int index) {
        return (Integer) values.get(index);
    }

    public String getUtfString(int index) {
        return (String) values.get(index);
    }

    public void addSFSObject(ISFSObject value) {
        values.add(value);
    }

    public void addInt(int value) {
        values.add(value);
    }

    public void addUtfString(String value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
