/* Replacement for the SmartFox API's typed array: see SFSArray. */
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
    int size();

    ISFSObject getSFSObject(int index);

    Integer getInt(int index);

    String getUtfString(int index);

    void addSFSObject(ISFSObject value);

    void addInt(int value);

    void addUtfString(String value);
}
