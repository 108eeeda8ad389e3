/*
 * Turns a UTF-8 string into Base64 ciphertext under a key and IV that are fixed constants.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（AES/CBC/PKCS5Padding，结果为 Base64）
 */
public class AESUtils {

    private static final String KEY = "jy_sdk_aes_key16";
    private static final String IV = "jy_sdk_aes_iv_16";

    /**
     * 加密，失败返回""
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV are the UTF-8 bytes of the constants; AES needs a 16, 24 or 32 byte key
            // and a 16 byte IV, otherwise init throws and the method returns "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            // A null content throws NullPointerException, which the catch does not cover.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

}
