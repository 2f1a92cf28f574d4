package com.symero.tun.common.netwoke.result;

public abstract class FailedResult implements IResult {
    private String url;
    private boolean handled;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True once a handler has dealt with the failure, so the default log and toast are skipped.
     */
    public boolean isHandled() {
        return handled;
    }

    public void setIsHandled(boolean handled) {
        this.handled = handled;
    }
}
