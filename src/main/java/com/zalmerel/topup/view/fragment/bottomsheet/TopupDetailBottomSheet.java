/*
 * Shows one top-up's details in a bottom sheet and lets the user mark it paid and attach a tag.
 * setupDialog binds the views, gets the controllers and posts initView. initView loads the top-up
 * by "topupId", fills the labels, maps its status to text and loads every tag name into the
 * autocomplete field. On the update click the handler copies the paid flag, matches the typed name
 * to a loaded tag or creates one, and links it to the destination. It then saves the top-up,
 * refreshes the listener and dismisses the sheet. The click depends on eTopups and tags, which
 * only initView sets.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TopupDetailBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "TopupDetailBottomSheet";

    @BindView(R.id.textDestination)
    TextView textDestination;
    @BindView(R.id.textOffer)
    TextView textOffer;
    @BindView(R.id.textDate)
    TextView textDate;
    @BindView(R.id.textStatus)
    TextView textStatus;
    @BindView(R.id.textByRecharge)
    TextView textByRecharge;
    @BindView(R.id.tagEdit)
    AutoCompleteTextView tagEdit;
    @BindView(R.id.textTransationId)
    TextView textTransationId;
    @BindView(R.id.txtPaid)
    CheckBox txtPaid;
    @BindView(R.id.btnUpdateTopup)
    Button btnUpdateTopup;

    IApplicationController iApplicationController;
    IFileController iFileController;
    private Bundle bundle = null;
    IRefresh callback;

    /**
     * Loaded in initView; the click handler changes it and saves it.
     */
    ETopups eTopups;

    /**
     * Every tag from getTag. The list feeds the suggestions and is also used to resolve the typed
     * name when saving.
     */
    List<ETag> tags;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                if (callback != null) {
                    callback.refresh();
                }
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public TopupDetailBottomSheet() {
    }

    /**
     * The paid flag is always saved. The tag name must match exactly and is case-sensitive, and
     * the first match in tags wins. When nothing matches, a new tag owned by the session user is
     * added before it is linked.
     */
    private View.OnClickListener updateTagOnClickListener = v -> {

        eTopups.setPaid(txtPaid.isChecked());

        // An empty field skips all tag handling, so the top-up keeps whatever tag it already has.
        if (!tagEdit.getText().toString().isEmpty()) {

            ETag eTag = null;

            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getName().equals(tagEdit.getText().toString())) {
                    eTag = tags.get(i);
                    // Setting i to the size stops the scan at the first match.
                    i = tags.size();
                }
            }

            if (eTag == null) {
                eTag = new ETag();
                eTag.setName(tagEdit.getText().toString());
                eTag.setUserId(((BaseApplication) getActivity().getApplication()).getSession().getId());

                this.iApplicationController.addTag(eTag);
            }

            eTopups.setTag(eTag);
            // Besides setting the tag on the top-up, this records a link from the destination to
            // the tag name.
            this.iApplicationController.addTopupRelationshipTag(eTopups.getDestination(), eTag.getName());
        }

        this.iApplicationController.upTopup(eTopups);

        if (callback != null) {
            callback.refresh();
        }

        dismiss();
    };

    public void addRefreshListener(IRefresh callback) {
        this.callback = callback;
    }

    public static TopupDetailBottomSheet newInstance(Bundle bundle) {
        TopupDetailBottomSheet fragment = new TopupDetailBottomSheet();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_topup_detail, null);
        ButterKnife.bind(this, contentView);

        this.iApplicationController = BaseApplication.getControllerManager().getApplicationController();

        this.iFileController = BaseApplication.getControllerManager().getFileController();

        // With a threshold of 1, suggestions appear after the first typed character.
        this.tagEdit.setThreshold(1);

        btnUpdateTopup.setOnClickListener(updateTagOnClickListener);

        // initView runs 20 ms later on the Handler, after setupDialog has returned; until then
        // eTopups and tags are null.
        new Handler().postDelayed(() -> initView(), 20);

        dialog.setContentView(contentView);
    }

    private void initView() {

        eTopups = this.iApplicationController.getTopup(this.bundle.getString("topupId"));
        textDestination.setText(Utils.getHtml("<b>Destino: </b> " + this.eTopups.getDestination()));
        textOffer.setText(Utils.getHtml("<b>Oferta: </b> " + this.eTopups.getOffer().getNameUnique()));

        // The stored date is already local: it is shown in the device zone
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy HH:mm");

        // The pattern shows the day and month without padding and a 24-hour clock. Formatting,
        // then parsing and formatting again, drops the seconds, so a time of 14:05:37 shows as
        // 14:05.
        String dateDevice = dateFormat.format(this.eTopups.getCreated());

        Date date = null;
        try {
            date = dateFormat.parse(dateDevice);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat.setTimeZone(TimeZone.getDefault());
        String pdTime = dateFormat.format(date);
        textDate.setText(Utils.getHtml("<b>Fecha: </b> " + pdTime));

        // Compares the status with the Utils constants in the order written, and the first match
        // wins. Any status that matches none of them falls back to "Transacción fallida".
        String status = "";
        if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)) {
            status = "Transacción exitosa ";
        } else if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_600)) {
            status = "Procesando ";
        } else if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_214) ||
                this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_888) ||
                this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_204)) {
            status = "Transacción fallida ";
        } else if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_4) ||
                this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_204)) {
            status = "Destino no válido ";
        } else if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_99999)) {
            status = "Transacción de prueba ";
        } else if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_667)) {
            status = "Número repetido (últimas 24 Hrs)";
        } else if (this.eTopups.getStatus().equals(Utils.TOPUPS_STATUS_666)) {
            status = "Error en la comunicación";
        } else {
            status = "Transacción fallida";
        }
        textStatus.setText(Utils.getHtml("<b>Estado: </b> " + status));
        textByRecharge.setText(Utils.getHtml("<b>Recargado por:</b> " + this.eTopups.getUserName()));

        // The field is prefilled only when the top-up already has a tag.
        if (this.eTopups.getTag() != null) {
            this.tagEdit.setText(this.eTopups.getTag().getName());
        }
        textTransationId.setText(Utils.getHtml("<b>ID Transacción: </b>" + this.eTopups.getTransationId()));

        this.tags = this.iApplicationController.getTag();
        ArrayList<String> arrayTags = new ArrayList<>();
        for (ETag eTag : this.tags) {
            arrayTags.add(eTag.getName());
        }
        // Create the adapter and set it to the AutoCompleteTextView
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.select_dialog_item, arrayTags);
        tagEdit.setAdapter(adapter);

        // getPaid returns a nullable Boolean, and null counts as unpaid.
        txtPaid.setChecked(false);
        if (this.eTopups.getPaid() != null && this.eTopups.getPaid()) {
            txtPaid.setChecked(true);
        }
    }
}
