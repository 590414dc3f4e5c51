/*
 * Checked exception for this library's errors; the four constructors pass message and cause
 * straight to Exception.
 */
package com.selmelia.base.wpcf.exception;

public class WFCFPException extends Exception {
    private static final long serialVersionUID = -1212138267801346325L;

    public WFCFPException() {
        super();
    }

    public WFCFPException(String message) {
        super(message);
    }

    public WFCFPException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFCFPException(Throwable cause) {
        super(cause);
    }
}
