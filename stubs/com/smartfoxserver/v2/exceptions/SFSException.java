/* Replacement for the SmartFox API's exception (the SmartFox client library is not served). */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }
}
