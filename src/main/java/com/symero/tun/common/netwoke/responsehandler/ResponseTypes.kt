/*
 * Helpers shared by the JSON handlers: one reads a generic type argument by reflection, the other
 * builds the parse-failure result.
 */
package com.symero.tun.common.netwoke.responsehandler

import com.symero.tun.common.netwoke.result.JsonParseFailedResult
import com.symero.tun.common.netwoke.result.ProcessResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The type argument that the concrete handler (usually an anonymous object) gives [generic].
 */
internal fun ResponseHandler.typeArgument(generic: Class<*>): Type {
    var cls: Class<*> = javaClass
    while (true) {
        val type = cls.genericSuperclass
        if (type is ParameterizedType && type.rawType == generic) {
            return type.actualTypeArguments[0]
        }
        // Climbs one superclass per pass; for object : JsonResponseHandler<User>() the first pass
        // already matches and returns User.
        cls = cls.superclass
    }
}

internal fun jsonParseFailed(processResult: ProcessResult, e: Exception): JsonParseFailedResult {
    return JsonParseFailedResult().apply {
        url = processResult.url
        content = processResult.content
        exception = e
    }
}
