/*
 * A type-1 failure holding the HTTP status code and status message of an answer that was rejected
 * by its status.
 */
package com.symero.tun.common.netwoke.result;

public class StatusCodeFailedResult extends FailedResult {
    private int code;
    private String message;

    @Override
    public int type() {
        return 1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
