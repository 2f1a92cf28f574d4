package com.symero.tun.common.netwoke.result;

/**
 * A body whose code is not 200: errNo is that code, data the body's data text ("" when absent).
 */
public class ErrNoFailedResult extends FailedResult {
    private int errNo;
    private String errMsg;
    private String data;

    @Override
    public int type() {
        return 4;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
