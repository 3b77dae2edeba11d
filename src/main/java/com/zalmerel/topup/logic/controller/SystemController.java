package com.zalmerel.topup.logic.controller;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.zalmerel.topup.logic.impl.ISystemController;

/**
 * Controlador global para llamadas al sistema de Android
 */
public class SystemController implements ISystemController {

    /**
     * Metodo que permite provocar la vibración del dispositivo
     *
     * @param timeTo: tiempo en milisegundos que vibrara el dispositivo
     * @param context:          contexto de la actividad que se esta ejecutando en el momento
     */
    @Override
    public void vibrate(int timeTo, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O). Older devices fall back to the deprecated
        // vibrate(long) overload with the same duration in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(timeTo, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(timeTo);
        }
    }
}
