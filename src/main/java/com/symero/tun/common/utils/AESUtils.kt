package com.symero.tun.common.utils

import android.util.Base64
import java.io.IOException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The API's encryption: AES-128-CBC with PKCS5 padding; the 16-byte key is the MD5 of a key
 * string (KEY for whole request/response bodies, the caller's key for [EncryptUtils]); the IV is
 * the MD5 of IV; the cipher text is standard Base64 without line breaks.
 */
object AESUtils {

    const val KEY = "YOUR_AES_KEY"
    const val IV = "YOUR_AES_IV"
    const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    fun encrypt(content: String): String = encrypt(KEY, content)

    /**
     * @throws IOException when the text is not a cipher text of this scheme
     */
    fun decrypt(content: String): String = decrypt(KEY, content)

    fun encrypt(key: String, content: String): String {
        val cipher = cipher(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(key: String, content: String): String {
        try {
            val cipher = cipher(Cipher.DECRYPT_MODE, key)
            return String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            throw IOException("cannot decrypt: " + content.take(64), e)
        }
    }

    private fun cipher(mode: Int, key: String): Cipher {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, SecretKeySpec(md5(key), "AES"), IvParameterSpec(md5(IV)))
        return cipher
    }

    private fun md5(s: String): ByteArray = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
}
