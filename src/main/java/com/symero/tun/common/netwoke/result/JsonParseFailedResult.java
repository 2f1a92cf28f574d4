/*
 * A type-3 failure for a body whose data could not be parsed; jsonParseFailed fills in the request
 * URL, the whole body text and the parser's exception.
 */
package com.symero.tun.common.netwoke.result;

public class JsonParseFailedResult extends FailedResult {
    private String content;
    private Exception exception;

    @Override
    public int type() {
        return 3;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
