/*
 * A type-0 result carrying the parsed payload, which the handler casts back to its own type in
 * postProcess.
 */
package com.symero.tun.common.netwoke.result;

public class SucceedResult implements IResult {
    private Object data;

    @Override
    public int type() {
        return 0;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
