package com.zalmerel.topup.logic.impl;

/**
 * Interfaz para los procesos asincronos
 */
public interface IAsyncTask {
    /**
     * The result arrives untyped, so each caller casts o to whatever its task produces.
     */
    void onResult(Object o);
}
