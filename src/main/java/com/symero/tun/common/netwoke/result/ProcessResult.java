/*
 * A type-0 result holding the raw body and its envelope. The JSON handlers replace it with a
 * SucceedResult or a failure in handleProcessResult, except SimpleJsonResponseHandler, which
 * passes it on unchanged.
 */
package com.symero.tun.common.netwoke.result;

import com.symero.tun.common.netwoke.responsehandler.RootObject;

/**
 * A body that passed every check, before the concrete handler reads its data.
 */
public class ProcessResult implements IResult {
    private String url;
    private String content;
    /**
     * The handlers read it as rootObject?.data, so a null envelope counts as absent data.
     */
    private RootObject rootObject;

    @Override
    public int type() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RootObject getRootObject() {
        return rootObject;
    }

    public void setRootObject(RootObject rootObject) {
        this.rootObject = rootObject;
    }
}
