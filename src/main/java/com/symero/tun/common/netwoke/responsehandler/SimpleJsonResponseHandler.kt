/*
 * A handler for answers whose payload is not read: handleProcessResult returns the ProcessResult
 * unchanged. Its type 0 makes postProcess call success and then end, and other types go to the
 * superclass.
 */
package com.symero.tun.common.netwoke.responsehandler

import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.ProcessResult

/**
 * For answers whose data is not read: code 200 is success.
 */
abstract class SimpleJsonResponseHandler : AbstractJsonResponseHandler() {

    abstract fun success()

    override fun handleProcessResult(processResult: ProcessResult): IResult {
        return processResult
    }

    override fun postProcess(result: IResult) {
        if (result.type() == 0) {
            success()
            end()
        } else {
            super.postProcess(result)
        }
    }
}
