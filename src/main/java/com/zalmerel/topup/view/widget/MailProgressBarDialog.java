/*
 * Non-cancelable progress dialog that runs a read, send and poll mail exchange for the account
 * stored in Utils. Shortly after construction it reads the inbox; checkingMail files every message
 * into mails and then sends a message, reports, or arms another poll. After a successful send it
 * polls up to six times, 30 s apart, paced by a self-reposting one-second timer that calls
 * nextExecute to read again. Results go to callback.getResult with the collected mails, or the
 * dialog dismisses itself when no callback is set. Callers must set subject, otherSubject, body
 * and nonce before the first read, which is posted 200 ms after construction.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.impl.INauta;
import com.zalmerel.topup.logic.task.ReadingMessageTask;
import com.zalmerel.topup.logic.task.SendingMessageTask;
import com.zalmerel.topup.persistence.domain.EmailMessage;
import com.zalmerel.topup.persistence.domain.Nauta;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IMailProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Barra de progreso personalizada
 */
public class MailProgressBarDialog extends Dialog implements IMailProgressBar {
    private Button btnCancelMailProgressBar;
    private Button btnExecuteMailProgressBar;
    private INauta callback = null;
    private TextView txtTimerRetrieve;
    private LinearLayout layoutToolbutton;
    private ProgressBar progressbar;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private Handler handler;
    private Runnable handlerTask;
    /**
     * Seconds left until the next poll; reset to 30 each time a poll is armed, fired or skipped
     * to.
     */
    int seg = 30;
    /**
     * Number of polls armed so far; retrieveMail times out once it has reached 6.
     */
    int step = 0;
    /**
     * Used only in the subtitle text; the timeout test in retrieveMail compares against the
     * literal 6.
     */
    int max_retrieve = 6;
    Nauta account = null;
    String subject = "", body = "";
    /**
     * False while the first read decides whether to send; set to true after a successful send or
     * by setStatusSendMail, after which reads only poll.
     */
    Boolean retrieve = false;
    String title = "";
    /**
     * Gates the countdown: the timer ticks every second but only counts down while this is true.
     */
    private Boolean start = false;
    /**
     * Accumulates every message read, de-duplicated by date, and is passed under "body" in each
     * result map.
     */
    List<EmailMessage> mails;
    String nonce;
    /**
     * Set to true in init; setStatusSendMail overwrites it and also forces retrieve mode.
     */
    Boolean statusSendMail;
    String otherSubject;


    public void addNautaListener(INauta iNauta) {
        callback = iNauta;
    }

    public MailProgressBarDialog(@NonNull Context context) {
        super(context);
        init();
        // Runs after init in every constructor, so back presses and outside touches never close
        // the dialog, even when the third constructor is given cancelable true.
        setCancelable(false);
    }

    public MailProgressBarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
        setCancelable(false);
    }

    public MailProgressBarDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
        setCancelable(false);
    }

    private void init(){
        setContentView(R.layout.widget_mail_progress_bar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        btnCancelMailProgressBar = (Button) findViewById(R.id.btnCancelMailProgressBar);
        btnExecuteMailProgressBar = (Button) findViewById(R.id.btnExecuteMailProgressBar);

        btnCancelMailProgressBar.setOnClickListener(cancelOnClickListener);
        btnExecuteMailProgressBar.setOnClickListener(executeOnClickListener);

        txtTimerRetrieve = (TextView) findViewById(R.id.txtTimerRetrieve);

        layoutToolbutton = (LinearLayout) findViewById(R.id.layoutToolbutton);

        // Read once here and reused for every read and send; its email, password and cloudmailing
        // fields feed the tasks.
        account = Utils.getNauta(getContext());

        mails = new ArrayList<>();
        statusSendMail = true;
        // The 200 ms delay lets the caller set the subject, body, nonce and flags right after
        // constructing the dialog, before checkingMail and sendMail read them.
        new Handler().postDelayed(() -> {
            initRun();
        }, 200);
        // The timer loop starts at once but stays idle until retrieveMail sets start.
        initTimer();
    }

    private void initRun(){
        readingMail();
    }

    /**
     * Messages count as duplicates when their dates are equal, so two distinct messages with the
     * same timestamp are stored only once.
     */
    private void addMail(EmailMessage aEmailMessage){
        boolean duplicate = false;
        for(EmailMessage message: mails){
            if(message.date.equals(aEmailMessage.date))
                duplicate = true;
        }
        if(!duplicate)
            mails.add(aEmailMessage);
    }

    /**
     * Week bounds come from Utils; the day-by-day comparison is done in isBelongsToRange.
     */
    private Boolean isWeekDateRange(Date date){
        final Date initialDate = Utils.firstDayOfWeek();
        final Date endDate = Utils.lastDayOfWeek();

        return isBelongsToRange(date, initialDate, endDate);
    }

    /**
     * The mail date is converted from UTC to local time. The days are compared with their year.
     */
    private Boolean isBelongsToRange(Date date, Date initialDate, Date endDate){
        final GregorianCalendar mailDate = new GregorianCalendar();
        mailDate.setTime(Utils.convertUtcToLocalDate(date));

        final GregorianCalendar firstDay = new GregorianCalendar();
        firstDay.setTime(initialDate);

        final GregorianCalendar lastDay = new GregorianCalendar();
        lastDay.setTime(endDate);

        // Each day is encoded as year*1000 + day-of-year, which orders days across years: the last
        // day of year Y, Y*1000+365, is below the first of the next, (Y+1)*1000+1. Both ends are
        // inclusive and time of day is ignored.
        if(mailDate.get(Calendar.YEAR) * 1000 + mailDate.get(Calendar.DAY_OF_YEAR) >= firstDay.get(Calendar.YEAR) * 1000 + firstDay.get(Calendar.DAY_OF_YEAR) && mailDate.get(Calendar.YEAR) * 1000 + mailDate.get(Calendar.DAY_OF_YEAR) <= lastDay.get(Calendar.YEAR) * 1000 + lastDay.get(Calendar.DAY_OF_YEAR) )
            return true;
        else
            return false;
    }

    /**
     * Every mail is added to mails, whatever its title. A subject match sets matched only when the
     * RETRIEVE_AND_DELETE_NAUTA or UNREAD_MESSAGE preference is on.
     */
    private void checkingMail(List<EmailMessage> list){
        boolean matched = false;

        for(EmailMessage mailMessage: list){
            // otherSubject has no default, so setOtherSubject must be called before the first
            // read, since String.contains throws on a null argument; an empty subject matches
            // every title.
            if(!mailMessage.title.contains(subject) && !mailMessage.title.contains(otherSubject)) {
                addMail(mailMessage);
                Log.e(MailProgressBarDialog.class.getName(), "checkingMail: OTHER MAIL FOUND");
            }
            else {
                addMail(mailMessage);
                if(Preferences.getBooleanPreference(getContext(), "RETRIEVE_AND_DELETE_NAUTA", false)
                        || Preferences.getBooleanPreference(getContext(), "UNREAD_MESSAGE", false))
                    matched = true;
                Log.e(MailProgressBarDialog.class.getName(), "checkingMail: YES MAIL FOUND");
            }
        }

        // Before retrieving, an unmatched inbox triggers a send and a matched one reports at once;
        // while retrieving, a match reports and no match arms the next poll. With both retrieve
        // and statusSendMail false, nothing happens.
        if(!retrieve){
            if(statusSendMail){
                if(!matched){
                    sendMail();
                    Log.e(MailProgressBarDialog.class.getName(), "checkingMail: SEND MAIL");
                }
                else{
                    result();
                }
            }
        }
        else {
            if(matched){
                result();
            }
            else {
                retrieveMail();
            }
        }
    }

    /**
     * Success is reported as a non-empty mails list, whether or not any message matched; with a
     * callback set, dismissing the dialog is left to that callback.
     */
    private void result(){
        Log.e(MailProgressBarDialog.class.getName(), "checkingMail: PROCESSING MAIL");
        HashMap<String, Object> param = new HashMap<>();
        param.put("body", mails);
        param.put("message", "processing mail");
        if(callback != null)
            callback.getResult(!mails.isEmpty(), param);
        else
            dismiss();
    }

    /**
     * On success this switches to retrieve mode and arms the first poll. A failed send is reported
     * with the mail gathered so far.
     */
    private void sendMail(){
        // Sends from the stored account with the configured subject, body, nonce and cloudmailing
        // setting.
        new SendingMessageTask(getContext(),
                account.email,
                account.password,
                subject, body,
                account.cloudmailing,
                (success, result) -> {
                    if(success){
                        Log.e(MailProgressBarDialog.class.getName(), "Send mail");
                        retrieve = true;
                        // This only arms the first poll; the read itself happens when the 30 s
                        // countdown runs out or Execute is tapped.
                        retrieveMail();
                    }else{
                        Log.e(MailProgressBarDialog.class.getName(), "Error send mail");
                        // The failure report reuses the task's own result map and adds the
                        // gathered mails under "body".
                        result.put("body", mails);
                        if(callback != null)
                            callback.getResult(false, result);
                        else
                            dismiss();
                    }
                },
                nonce
        ).execute();
    }

    private void retrieveMail(){
        // Reaching this branch ends the exchange; clearing start and retrieve stops the countdown,
        // and an IllegalStateException raised while reporting or dismissing is swallowed.
        if(step >= 6){
            start = false;
            retrieve = false;
            Log.e(MailProgressBarDialog.class.getName(), "retrieveMail: slow time");
            try {
                HashMap<String, Object> result = new HashMap<>();
                result.put("message", "Tiempo de solicitud agotada. Vuelva intentarlo.");
                result.put("body", mails);
                if(callback != null)
                    callback.getResult(!mails.isEmpty(), result);
                else
                    dismiss();
            }catch (IllegalStateException ignored){
                //ignored
            }
        }
        else {
            // The first call moves step from 0 to 1 and the sixth from 5 to 6; the seventh finds 6
            // and times out, so the exchange gives up after six unmatched polls, about 180 s after
            // the send.
            step++;
            if(step > 6) {
                retrieveMail();
                return;
            }
            seg = 30;
            start = true;
            // The subtitle shows progress such as "1 de 6 intentos".
            updateCountRetrieve();
            layoutToolbutton.setVisibility(View.VISIBLE);
            txtTimerRetrieve.setVisibility(View.VISIBLE);
            Log.e(MailProgressBarDialog.class.getName(), "retrieveMail: Next " + step);
        }
    }

    /**
     * On success the "body" list goes to checkingMail; on failure only code 500 is reported, and
     * other codes report nothing and arm no further poll.
     */
    private void readingMail(){
        new ReadingMessageTask(getContext(),
                account.email,
                account.password,
                (success, result) -> {
                    if(success){
                        Log.e(MailProgressBarDialog.class.getName(), "readingMail");
                        List<EmailMessage> list = (ArrayList<EmailMessage>) result.get("body");
                        checkingMail(list);
                    }
                    else {
                        int code = Integer.valueOf(result.get("code").toString());
                        if(code == 500){
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("message", "Error su acceso a traves de nauta");
                            param.put("code", 500);
                            param.put("body", mails);
                            if(callback != null)
                                callback.getResult(false, param);
                        }
                    }

                }, false
        ).execute();
    }

    private void initTimer(){
        handler = new Handler();
        // The runnable reposts itself every 1000 ms for as long as handler is non-null. Cancel
        // and onStop, when the dialog is dismissed, clear handler to end the loop.
        handlerTask = () -> {
            if(start) {
                // Counts 30 down to 1, one step per second; the tick after seg reaches 1 resets it
                // and fires a read, so each poll comes about 30 s after it was armed.
                if (seg > 1) {
                    seg--;
                    updateTimerRetrieve(seg);
                    layoutToolbutton.setVisibility(View.VISIBLE);
                    Log.e(MailProgressBarDialog.class.getName(), String.valueOf(seg));
                } else {
                    seg = 30;
                    Log.e(MailProgressBarDialog.class.getName(), String.valueOf(seg));
                    // nextExecute clears start, so the countdown pauses while the read is in
                    // flight.
                    nextExecute();
                }
            }

            if(handler != null)
                handler.postDelayed(handlerTask, 1000);
        };
        // Running the task once starts the loop immediately instead of after a first 1000 ms
        // delay.
        if(handlerTask != null)
            handlerTask.run();
    }

    private void stopTimeTask(){
        // Pauses the countdown; the reposting loop keeps running.
        start = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A tick already posted still runs once more, finds handler null and does not repost,
        // which ends the loop.
        handler = null;
    }

    /**
     * Define el titulo de la barra
     * @param aTitle Titulo definido
     */
    public void setProgressTitle(String aTitle){
        txtTitle.setText(aTitle);
        title = txtTitle.getText().toString();
    }

    /**
     * Define el titulo de la barra
     * @param aStringResourceId Indice de la cadena
     */
    public void setProgressTitle(Integer aStringResourceId){
        txtTitle.setText(getContext().getString(aStringResourceId));
        title = txtTitle.getText().toString();
    }

    /**
     * Define el SubTitulo
     * @param aSubTitle Titulo definido
     */
    public void setProgressSubTitle(String aSubTitle){
        txtSubtitle.setText(aSubTitle);
        txtSubtitle.setVisibility(View.VISIBLE);
        // Empty text hides the subtitle with GONE so it takes no space in the layout.
        if(txtSubtitle.getText().toString().isEmpty())
            txtSubtitle.setVisibility(View.GONE);
    }

    /**
     * Define el SubTitulo
     * @param aStringResourceId Indice de la cadena
     */
    public void setProgressSubTitle(Integer aStringResourceId){
        txtSubtitle.setText(getContext().getString(aStringResourceId));
        txtSubtitle.setVisibility(View.VISIBLE);
        if(txtSubtitle.getText().toString().isEmpty())
            txtSubtitle.setVisibility(View.GONE);
    }

    /**
     * Define el color de fondo de la barra
     * @param aColor Color en formato int
     */
    public void setBackgroundProgressTint(int aColor){
        progressbar.setBackgroundColor(aColor);
    }

    @Override
    public void updateTimerRetrieve(Integer timeslap) {
        txtTimerRetrieve.setText("Próximo intento " + timeslap + " seg después.");
        txtTimerRetrieve.setVisibility(View.VISIBLE);
        if(txtTimerRetrieve.getText().toString().isEmpty())
            txtTimerRetrieve.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityToolButton(Boolean visibility) {
        layoutToolbutton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public void setOtherSubject(String subject) {
        this.otherSubject = subject;
    }

    @Override
    public void setStatusSendMail(Boolean sendMail) {
        statusSendMail = sendMail;
        // This also switches to retrieve mode, so the first read never sends: a match reports at
        // once and no match arms a poll.
        retrieve = true;
    }

    /**
     * Reports the mails gathered so far, then drops callback and handler so later task results
     * just dismiss and the timer stops reposting. When a callback was set, dismissal is left to
     * it.
     */
    private View.OnClickListener cancelOnClickListener = v -> {
        result();
        callback = null;
        handler = null;
        handlerTask = null;
    };

    /**
     * Fires the pending poll at once instead of waiting out the countdown; nextExecute then hides
     * the controls that were just made visible.
     */
    private View.OnClickListener executeOnClickListener = v -> {
        seg = 30;
        updateCountRetrieve();
        layoutToolbutton.setVisibility(View.VISIBLE);
        txtTimerRetrieve.setVisibility(View.VISIBLE);
        nextExecute();
    };

    /**
     * Stops the countdown and hides the controls until the read's outcome rearms them through
     * retrieveMail.
     */
    private void nextExecute(){
        seg = 30;
        start = false;
        txtTimerRetrieve.setVisibility(View.GONE);
        layoutToolbutton.setVisibility(View.GONE);
        readingMail();
    }

    private void updateCountRetrieve(){
        setProgressSubTitle( step + " de " + max_retrieve + " intentos");
    }
}
