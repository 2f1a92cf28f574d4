package com.symero.tun.common.netwoke.result;

/**
 * Outcome of a request: type 0 success, 1 HTTP status failure, 2 network failure, 3 JSON parse
 * failure, 4 error number in the body.
 */
public interface IResult {
    int type();
}
