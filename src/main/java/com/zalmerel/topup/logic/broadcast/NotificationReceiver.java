/*
 * Passes results from a started service back to one registered callback. The sender delivers a
 * result code and a Bundle. Activity.RESULT_OK goes to onSuccess with the whole Bundle, and any
 * other code goes to onError with the Serializable stored under "exception".
 */
package com.zalmerel.topup.logic.broadcast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.zalmerel.topup.logic.impl.IResultReceiverCallBack;

public class NotificationReceiver<T> extends ResultReceiver {
    /**
     * Stays null until setReceiver is called. While it is null, incoming results are silently
     * dropped.
     */
    private IResultReceiverCallBack mReceiver;

    public NotificationReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(IResultReceiverCallBack<T> receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            if (resultCode == Activity.RESULT_OK) {
                mReceiver.onSuccess(resultData);
            } else {
                // A failure Bundle must carry an Exception under "exception". If the key is
                // absent, onError receives null.
                mReceiver.onError((Exception) resultData.getSerializable("exception"));
            }
        }
    }
}
