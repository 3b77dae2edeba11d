package com.zalmerel.topup.logic.impl;

import android.content.Context;

/**
 * Interfaz con la estructura de los controladores de Android
 */
public interface ISystemController {

    /**
     * time is in milliseconds.
     */
    void vibrate(int time, Context context);

}
