/*
 * Confirms and sends a recharge of the selected offer to one or more recipients. After a 100 ms
 * delay, initView reads "offer", "body", an optional "delimiter" and "type" from the arguments.
 * OnPreparedView turns the body into display rows and fills recharges, adding a trailing "D" to
 * any number already recharged in the last 24 h or repeated in the list. Send goes either through
 * a mail task (when the REQUEST_BY_NAUTA preference is true) or through the application
 * controller's service call. Both paths create or reuse a tag, block repeat taps with
 * actionClicked, and on success write one log row and one history entry per recipient.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.logic.task.SendingMessageTask;
import com.zalmerel.topup.persistence.domain.Nauta;
import com.zalmerel.topup.persistence.domain.SendTopup;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopupHistory;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.widget.ProgressBarDialogV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SendRechargeBottomSheet extends BottomSheetDialogFragment {


    public final static String TAG = "SendRechargeBottomSheet";
    @BindView(R.id.textOfferName)
    TextView textOfferName;
    @BindView(R.id.textMessageRecharge)
    TextView textMessageRecharge;
    @BindView(R.id.lytIteRecharge)
    LinearLayout lytIteRecharge;
    @BindView(R.id.btnSendRecharge)
    Button btnSendRecharge;

    @BindView(R.id.tagEdit)
    AutoCompleteTextView tagEdit;
    @BindView(R.id.progressBarSendRecharge)
    ProgressBar progressBarSendRecharge;

    ProgressBarDialogV2 progressBarDialogV2;

    @BindView(R.id.textMessage24HrsRecharge)
    TextView textMessage24HrsRecharge;

    /**
     * Filled only in initView, so OnCreateOrUpdateTag depends on initView having run before a
     * send.
     */
    List<ETag> tags;

    /**
     * Sticky flag: OnPreparedView only ever switches it from false to true, so one repeated
     * recipient is enough to show the 24 h warning.
     */
    Boolean repeatNumber;
    /**
     * Numbers that are actually sent, in the same order as the displayed rows; a repeated number
     * ends in exactly one "D". Cleared at the start of each OnPreparedView pass.
     */
    List<String> recharges = new ArrayList<>();

    IControllerManager iControllerManager;
    IApplicationController iApplicationController;
    IFileController iFileController;

    IRefresh callback;

    public void addRefreshListener(IRefresh iRefresh){
        callback = iRefresh;
    }

    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                if(callback != null) callback.refresh();
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };

    public static SendRechargeBottomSheet newInstance(Bundle arguments) {
        SendRechargeBottomSheet fragment = new SendRechargeBottomSheet();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_send_recharge, null);
        ButterKnife.bind(this, contentView);

        // Must be a non-null false before initView, because OnPreparedView unboxes it in its
        // !repeatNumber checks.
        repeatNumber = false;

        iControllerManager = ((BaseApplication) getActivity().getApplication()).getControllerManager();
        iApplicationController = iControllerManager.getApplicationController();
        iFileController = ((BaseApplication) getActivity().getApplication()).getControllerManager().getFileController();


        btnSendRecharge.setOnClickListener(v -> OnSend());

        // The spinner stays visible until initView has filled the sheet and hides it.
        progressBarSendRecharge.setVisibility(ProgressBar.VISIBLE);

        new Handler().postDelayed(() -> initView(), 100);

        dialog.setContentView(contentView);

    }

    private void OnSend() {

        OnSendRecharge();

    }


    private void OnSendRecharge() {

        // Defaults to false, so the service path is used unless the preference has been turned on.
        if(Preferences.getBooleanPreference(getContext(), "REQUEST_BY_NAUTA", false)){
            OnSendRechargeEmail();
        }else{
            OnSendRechargeService();
        }

    }

    /**
     * Shared guard for both send paths: set on entry and cleared only inside their callbacks. A
     * tap while a request is still pending returns at once.
     */
    boolean actionClicked = false;
    private void OnSendRechargeEmail() {

        if(actionClicked) return;
        actionClicked = true;

        // One UUID per send, written into every log row of that send so the rows can be grouped.
        String uuid = UUID.randomUUID().toString();

        progressBarDialogV2 = new ProgressBarDialogV2();
        progressBarDialogV2.setMessage(getString(R.string.progressbar_title_send_recharge));
        progressBarDialogV2.show(getFragmentManager(), "FullScreenDialog");

        // The same timestamp feeds the digest in the command and is passed to the task, so both
        // carry one value.
        final String timestamp = String.valueOf(System.currentTimeMillis());

        Nauta nauta = Utils.getNauta(getContext());


        EOffer eOffer = iApplicationController.getSelectedOffer();

        // The command is "make", then a digest of the timestamp keyed with the account's mail
        // token, then the offer id, operator 161 and the public price with a trailing ".0" removed.
        // A price of 20.0 gives "20".
        String command = "make " + Utils.getKeyedDigest(nauta.emailtoken, timestamp) + " "+ eOffer.getId() + " 161 "+ String.valueOf(eOffer.getPublicPrice()).replaceAll("\\.0$", "");

                // Recipients are joined with single spaces, and trim later drops the last space;
                // for example "111" and "222D" give "111 222D".
                StringBuffer recipients = new StringBuffer();
                for(String phone : recharges){
                    recipients.append(phone);
                    recipients.append(" ");
                }

        // The tag is created or looked up before sending, so a new tag is stored even if the send
        // then fails.
        ETag eTag =  OnCreateOrUpdateTag();


        SendingMessageTask task ;

        task = new SendingMessageTask(getContext(),nauta.email, nauta.password, command, recipients.toString().trim(), nauta.cloudmailing, (success, result) -> {

            // The per-tag recharge records are written whatever the outcome, before the success
            // check.
            OnRechargeInsertOrUpdate(recharges, eTag, eOffer, nauta);

            progressBarDialogV2.dismiss();
            actionClicked = false;

            // On success, every recipient gets a log row marked "Nauta" and a history entry whose
            // user name is the phone number itself. The dialog's OK button then triggers
            // OnRetrieveMail.
            if(success){
                for(String phone : recharges){
                    Date date = new Date();
                    iFileController.writeLogs(getContext(),
                            Utils.createRowLog(phone, eOffer.getNameUnique(), uuid, phone, date, "Nauta"));

                    ETopupHistory eTopupHistory = new ETopupHistory();
                    eTopupHistory.setCreated(date);
                    eTopupHistory.setDestination(phone);

                    eTopupHistory.setUserName(phone);
                    eTopupHistory.setOfferId(eOffer.getId());

                    iApplicationController.addTopupHistory(eTopupHistory);
                }
                showDialog("Recarga enviada", "Su recarga a sido recibida. En breve recibirá la confirmación.", false);
            }
            else{

                // On failure the sheet stays open and the guard has already been cleared, so the
                // user can press send again.
                progressBarDialogV2 = null;

                Toast.makeText(getContext(), "La recarga no pudo ser enviada. Verifique conexión de datos móviles o configuración de su cuenta nauta.", Toast.LENGTH_LONG).show();
            }

        }, timestamp);

        task.execute();

    }




    /**
     * One addRechargeByTag call per recipient with the account email; eTag is null when the tag
     * field was empty.
     */
    private void OnRechargeInsertOrUpdate(List<String> list, ETag eTag, EOffer eOffer,  Nauta nauta) {

        for(String rec : list)
            iApplicationController.addRechargeByTag(rec, eTag, eOffer, nauta.email);

    }


    /**
     * The HTML flag chooses between Html.fromHtml and plain text. OK closes the alert and then
     * calls OnRetrieveMail, which also closes the sheet.
     */
    public void showDialog(String title, String message, boolean HTML){

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(),R.style.MyDialogTheme);

        builder.setTitle(title);
        if(HTML){
            builder.setMessage(Html.fromHtml(message));
        }else{
            builder.setMessage(message);
        }


        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.dismiss();
            OnRetrieveMail();
        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Calls refreshMail, not refresh, then dismisses.
     */
    private void OnRetrieveMail() {

        if(callback != null) callback.refreshMail();
        dismiss();
    }

    /**
     * Matches the typed text against the loaded tags ignoring case. Setting i to the list size
     * ends the loop, so the first match wins; typing "family" reuses a stored "Family". If nothing
     * matches and the text is not empty, a new tag is stored and added to the local list, so a
     * later send from this sheet reuses it. Empty text gives null.
     */
    private ETag OnCreateOrUpdateTag() {


        ETag eTag = null;

        for(int i= 0; i<tags.size(); i++){
            if(tags.get(i).getName().toLowerCase().equals(tagEdit.getText().toString().toLowerCase())){
                eTag = tags.get(i);
                i =  tags.size() ;
            }
        }

        if(eTag == null && !tagEdit.getText().toString().isEmpty()){
            eTag = new ETag();
            eTag.setName(tagEdit.getText().toString());
            iApplicationController.addTag(eTag);
            tags.add(eTag);

        }

        return eTag;

    }




    /**
     * Sends through the application controller, using session credentials when a session exists.
     */
    private void OnSendRechargeService(){

        if(actionClicked) return;
        actionClicked = true;

        String uuid = UUID.randomUUID().toString();


        progressBarDialogV2 = new ProgressBarDialogV2();
        progressBarDialogV2.setMessage("Espere por favor. Recargando...");
        progressBarDialogV2.show(getFragmentManager(), "FullScreenDialog");


        ETag eTag =  OnCreateOrUpdateTag();


        // Without a session the request goes with no token.
        String _token = ((BaseApplication) getActivity().getApplication()).getSession() == null ? null
                : Utils.createToken(((BaseApplication) getActivity().getApplication()).getSession().getToken(), ((BaseApplication) getActivity().getApplication()).getSession().getTokenType());


        // The session user name when there is a session, otherwise the stored mail account's
        // address; this name goes into the log rows and history entries.
        final String username;

        if(((BaseApplication) getActivity().getApplication()).getSession() != null)
            username = ((BaseApplication) getActivity().getApplication()).getSession().getUsername();
        else
            username = Utils.getNauta(getContext()).email;


        EOffer eOffer = iApplicationController.getSelectedOffer();

        SendTopup sendTopup = new SendTopup();
        sendTopup.OperatorID = Long.valueOf("161");
        sendTopup.ProductID = eOffer.getId();
        sendTopup.ProductValue = eOffer.getPublicPrice();
        // Assigns the same list object, so the request carries exactly the numbers prepared by
        // OnPreparedView, including their trailing "D" marks.
        sendTopup.Recipients = recharges;


        Gson gson = new Gson();
        Log.e(SendRechargeBottomSheet.class.getName(), "Send Service: " +gson.toJson(sendTopup));
        // The timeout is raised to 200000 only for this call and set back to 20000 when the
        // callback runs, whatever the result.
        iControllerManager.getConnectionController().setTimeOut(200000);

        iApplicationController.sendTopupsService((success, jsonObject) -> {
            iControllerManager.getConnectionController().setTimeOut(20000);
            progressBarDialogV2.dismiss();
            actionClicked = false;
            if(success){
                for(String phone : recharges){
                    Date date = new Date();
                    iFileController.writeLogs(getContext(),
                            Utils.createRowLog(phone, eOffer.getNameUnique(), uuid, username, date, "Wifi"));

                    ETopupHistory eTopupHistory = new ETopupHistory();
                    eTopupHistory.setCreated(date);
                    eTopupHistory.setDestination(phone);

                    eTopupHistory.setUserName(username);
                    eTopupHistory.setOfferId(eOffer.getId());

                    iApplicationController.addTopupHistory(eTopupHistory);
                }
                Toast.makeText(getContext(), jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();

                // The sheet is dismissed before the listener is refreshed.
                dismiss();
                if(callback != null) callback.refresh();
            }
            else{

                // On failure the sheet stays open so the send can be retried.
                progressBarDialogV2 = null;

                Toast.makeText(getContext(), "No se puedo enviar la recarga. Verfique su acceso a intenet.", Toast.LENGTH_SHORT).show();

            }

        },_token, sendTopup, username, eTag );



    }

    private Bundle bundle = null;

    /**
     * "delimiter" is optional; without it the separator stays empty and the whole body is treated
     * as one recipient. Bundle.getInt gives 0 for a missing "type", which selects the
     * numberOfRecharge plural.
     */
    private void initView(){

        textOfferName.setText(bundle.getString("offer"));

        lytIteRecharge.removeAllViews();

        String body = bundle.getString("body");

        String separator = "";
        if(bundle.containsKey("delimiter")){
            separator = bundle.getString("delimiter");
        }

        List<String> preparedView = OnPreparedView(body, separator);

        pluralsMessage(preparedView.size(), bundle.getInt("type"));

        // One row per prepared entry; these display strings may include a note that the plain
        // recharges list does not.
        for(String rec : preparedView){
            TextView textView = onInflateLayout();
            textView.setText(rec);
            lytIteRecharge.addView(textView);
        }


        tags = iApplicationController.getTag();


        ArrayList<String> tagString = new ArrayList<>();

        for(ETag eTag : tags){
            tagString.add(eTag.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getContext(),android.R.layout.select_dialog_item,tagString);

        tagEdit.setAdapter(adapter);

        progressBarSendRecharge.setVisibility(ProgressBar.INVISIBLE);


        // When any recipient is repeated, the sheet shows the warning text, re-lays the send
        // button as wrap-content aligned left, and opens a modal notice.
        if(repeatNumber){
            textMessage24HrsRecharge.setVisibility(TextView.VISIBLE);

            textMessage24HrsRecharge.setText("Por favor revise. Tiene al menos un número repetido en las últimas 24 Hrs.");

            LinearLayout.LayoutParams paramsBtnSend = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsBtnSend.gravity = Gravity.LEFT;
            btnSendRecharge.setLayoutParams(paramsBtnSend);

            OnShowDialogRepeatNumber();
        }


    }


    /**
     * Not cancelable, so only OK closes it; the send button stays usable afterwards.
     */
    private void OnShowDialogRepeatNumber() {

        new AlertDialog.Builder(getActivity())
                .setTitle("Notificación")
                .setMessage("Por favor revise. Tiene al menos un número repetido en las últimas 24 Hrs.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    dialog.dismiss();

                })
                .setCancelable(false)
                .show();
    }





    /**
     * Checks only numbers already added to recharges in this pass, so the first occurrence is
     * never flagged and later ones are. Removing every "D" lets "111D" match an earlier "111", and
     * the plain lookup lets "111" match an earlier "111".
     */
    private Boolean isRepeatNumberOfArraysLocal(String element){

        Boolean isRepeatNumber =  false;

        if(recharges.indexOf(element.replace("D","")) != -1){
            isRepeatNumber = true;
        }

        if(recharges.indexOf(element) != -1){
            isRepeatNumber = true;
        }


        return isRepeatNumber;
    }


    /**
     * Returns the display rows and fills recharges in parallel. The history check runs first, and
     * the local duplicate check only runs when the history check found nothing.
     */
    private List<String> OnPreparedView(String body, String separator) {

        recharges.clear();

        List<String> preparedRecharge = new ArrayList<>();

        EOffer eOffer = iApplicationController.getSelectedOffer();


        if(separator.isEmpty()){

            // Offers whose unique name contains "nauta" (any case) recharge an account and skip
            // the 24 h and duplicate checks.
            if(!eOffer.getNameUnique().toLowerCase().contains("nauta")) {
                Boolean repeated = iApplicationController.isRechargeCurrentDate(body, new Date());

                if (!repeated) {
                    repeated = isRepeatNumberOfArraysLocal(body);
                }

                // A single body gets the same 24 h note whichever check flagged it. Stripping one
                // trailing "D" before appending "D" keeps exactly one mark: "111" becomes "111D",
                // and "111D" stays "111D".
                preparedRecharge.add(repeated ? body + " (Número recargado en las últimas 24 Hrs. Deseas repetirlo?)" : body);
                recharges.add(repeated ? body.replaceAll("D$", "") + "D" : body);

                if (!repeatNumber) {
                    repeatNumber = repeated;
                }
            }else{
                preparedRecharge.add(body);
                recharges.add(body);
            }

        }else{
            // The separator goes through Utils.getEscapeDelimiter before split uses it as a
            // regular expression, and split drops trailing empty entries.
            String[] items = body.split(Utils.getEscapeDelimiter(separator));
            for(String item : items){


                if(!eOffer.getNameUnique().toLowerCase().contains("nauta")) {

                    Boolean repeated = iApplicationController.isRechargeCurrentDate(item, new Date());

                    // For lists, the note tells the two reasons apart. With body "111,222,111",
                    // separator "," and no history, the rows are "111", "222" and "111 (Número
                    // duplicado...)", recharges becomes 111, 222, 111D, and repeatNumber turns
                    // true.
                    if(!repeated){
                        repeated = isRepeatNumberOfArraysLocal(item);
                        preparedRecharge.add(repeated ? item + " (Número duplicado. Deseas repetirlo?)" : item);
                    }else{
                        preparedRecharge.add(repeated ? item + " (Número recargado en las últimas 24 Hrs. Deseas repetirlo?)" : item);
                    }

                    recharges.add(repeated ? item.replaceAll("D$", "") + "D" : item);

                    if(!repeatNumber){
                        repeatNumber = repeated;
                    }
                }else{
                    preparedRecharge.add(item);
                    recharges.add(item);
                }



            }

        }

        return preparedRecharge;
    }

    /**
     * The count is used both to choose the plural form and as its format argument; a type of 0
     * selects the number wording, any other value the account wording.
     */
    private void pluralsMessage(int i, int type){

        if(type == 0) {
            String message = getResources().getQuantityString(R.plurals.numberOfRecharge, i, i);
            textMessageRecharge.setText(message);
        }
        else {
            String message = getResources().getQuantityString(R.plurals.accountOfRecharge, i, i);
            textMessageRecharge.setText(message);
        }
    }


    /**
     * Inflated with no parent, so layout params are set by hand: full width, and top and bottom
     * margins of 16 pixels.
     */
    private TextView onInflateLayout(){

        TextView listItem = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.widget_text_recharge, null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,16,0,16);

        listItem.setLayoutParams(params);
        return listItem;

    }



}
