package com.zalmerel.topup.logic.impl;

/**
 * All three methods work on raw bytes, leaving text encoding to callers.
 */
public interface ISecurityController {
    //SHA hash of the given bytes.
    String calculateSHA(byte[] bytes);

    //Encrypt Response body
    byte[] encrypt(byte[] bytes);

    //Decrypt Response body.
    byte[] decrypt(byte[] bytes);
}
