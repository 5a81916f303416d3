/* Replacement for the SmartFox API's typed object: see SFSObject. */
package com.smartfoxserver.v2.entities.data;

/**
 * Only part of SmartFox's ISFSObject, which also reads shorts, floats and doubles.
 */
public interface ISFSObject {
    boolean containsKey(String key);

    Integer getInt(String key);

    Long getLong(String key);

    Boolean getBool(String key);

    String getUtfString(String key);

    String getText(String key);

    byte[] getByteArray(String key);

    ISFSArray getSFSArray(String key);

    ISFSObject getSFSObject(String key);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBool(String key, boolean value);

    void putUtfString(String key, String value);

    void putText(String key, String value);

    void putByteArray(String key, byte[] value);

    void putSFSArray(String key, ISFSArray value);

    void putSFSObject(String key, ISFSObject value);

    int size();
}
