package com.zalmerel.topup.logic.impl;

/**
 * Interfaz callback para cada respuesta del servidor
 */
public interface IStringResponseListener {
    /**
     * url identifies which request this response belongs to when several are issued together.
     */
    void onResponse(String url, String response);
}
