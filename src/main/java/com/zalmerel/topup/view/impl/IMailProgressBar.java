/*
 * Operations for driving a mail progress dialog: its texts and look, its retry countdown, and the
 * message data and send flag that steer its mail exchange.
 */
package com.zalmerel.topup.view.impl;

/**
 * Contiene la declaración de los métodos de la clase MailProgressBarDialog
 */
public interface IMailProgressBar {
    void setProgressTitle(String aTitle);
    void setProgressSubTitle(String aSubTitle);
    /**
     * The Integer overloads take a string resource id in place of literal text.
     */
    void setProgressTitle(Integer aStringResourceId);
    void setProgressSubTitle(Integer aStringResourceId);
    void setBackgroundProgressTint(int aColor);
    void updateTimerRetrieve(Integer timeslap);
    void setVisibilityToolButton(Boolean visibility);
    void setSubject(String subject);
    void setBody(String body);
    void setNonce(String nonce);
    void setOtherSubject(String subject);
    void setStatusSendMail(Boolean sendMail);
}
