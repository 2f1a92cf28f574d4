package com.symero.tun.common.utils

/**
 * Field-level encryption of single values (the common parameters, server ids): [AESUtils]'s scheme
 * keyed by the given key string.
 */
object EncryptUtils {

    /**
     * @param v4 true for URLs outside "/v4/"; the same scheme serves both
     */
    fun encryptKey(key: String, value: String, v4: Boolean = false): String {
        return AESUtils.encrypt(key, value)
    }

    fun deCryptKey(key: String, value: String): String {
        return AESUtils.decrypt(key, value)
    }
}
