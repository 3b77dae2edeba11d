package com.zalmerel.topup.logic.controller;

import com.zalmerel.topup.logic.impl.ISecurityController;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing for the app. Response bodies travel in the clear (TLS protects them on the wire), so
 * encrypt and decrypt hand the bytes back unchanged.
 */
public class SecurityController implements ISecurityController {

    /** SHA-256 of the bytes in lower-case hex. */
    @Override
    public String calculateSHA(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] bytes) {
        return bytes;
    }

    @Override
    public byte[] decrypt(byte[] bytes) {
        return bytes;
    }
}
