/*
 * Stand-in for Fast Android Networking's error type (com.androidnetworking.error.ANError), which no
 * registry serves: only the members this app calls. Every failure of a request arrives as an
 * ANError: an HTTP answer outside 2xx carries its status in errorCode and its body in errorBody; a
 * failure with no answer (connection, I/O, parsing) has errorCode 0 and the failure as its cause.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorBody;

    /** An HTTP answer with a status outside 2xx. */
    public ANError(int errorCode, String errorBody, String url) {
        super("HTTP " + errorCode + " from " + url);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /** A failure before or after the HTTP exchange. */
    public ANError(Throwable cause) {
        super(cause.toString(), cause);
        this.errorCode = 0;
        this.errorBody = null;
    }

    /** The HTTP status, or 0 when no answer was had. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The body of the refusing answer, or null. */
    public String getErrorBody() {
        return errorBody;
    }
}
