/*
 * A type-2 failure built in HttpClient's onFailure, holding the request URL and the IOException
 * that ended the call.
 */
package com.symero.tun.common.netwoke.result;

public class NetworkFailedResult extends FailedResult {
    private Exception exception;

    @Override
    public int type() {
        return 2;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
