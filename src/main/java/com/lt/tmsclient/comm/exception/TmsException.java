/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.lt.tmsclient.comm.exception;

@SuppressWarnings("serial")
public class TmsException extends RuntimeException {

    public TmsException(String msg) {
        super(msg);
    }

}
