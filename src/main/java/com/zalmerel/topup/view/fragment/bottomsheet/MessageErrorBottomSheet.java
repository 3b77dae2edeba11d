/*
 * Shows a bottom sheet with a list of error messages passed under Message, plus two buttons.
 * Cancel just closes the sheet, while the other button notifies a registered IKeepOnTryn and then
 * closes it. setupDialog binds the views and listeners, sets the content view, and posts initView
 * to run 100 ms later. initView then fills the title and the list from the arguments.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.adapter.MessageErrorAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageErrorBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "MessageErrorBottomSheet";
    /**
     * Key for an ArrayList of strings whose first entry becomes the title.
     */
    public static final String Message = "Message";

    @BindView(R.id.btnCancelRequest)
    Button btnCancelRequest;

    @BindView(R.id.btnNextKeepOnTryn)
    Button btnNextKeepOnTryn;

    @BindView(R.id.recycleViewMessageError)
    RecyclerView recycleViewMessageError;

    @BindView(R.id.textMessageTitle)
    TextView textMessageTitle;

    private Bundle bundle = null;
    private IKeepOnTryn iKeepOnTryn = null;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public static MessageErrorBottomSheet newInstance(Bundle bundle) {
        MessageErrorBottomSheet messageErrorBottomSheet = new MessageErrorBottomSheet();
        messageErrorBottomSheet.setArguments(bundle);
        return messageErrorBottomSheet;
    }

    private void readArguments(Bundle bundle) {

        this.bundle = bundle;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_message_error, null);

        ButterKnife.bind(this, contentView);

        btnCancelRequest.setOnClickListener(cancelRequestOnClickListener);
        btnNextKeepOnTryn.setOnClickListener(keepOnTrynClickListener);
        recycleViewMessageError.setHasFixedSize(true);
        recycleViewMessageError.setLayoutManager(new LinearLayoutManager(getContext()));
        // initView runs through the current thread's looper after setupDialog returns, so the
        // views are already the dialog's content when they are filled.
        new Handler().postDelayed(() -> initView(), 100);

        dialog.setContentView(contentView);
    }

    // The first message is the title, the rest are listed below it
    private void initView() {
        // A copy, so the arguments keep the title for the next setup.
        List<String> arrays = new ArrayList<>(bundle.getStringArrayList(MessageErrorBottomSheet.Message));
        // The list must hold at least one entry; for ["Error", "a", "b"] the title is "Error" and
        // the adapter shows "a" and "b".
        textMessageTitle.setText(arrays.get(0));
        arrays.remove(0);
        MessageErrorAdapter messageErrorAdapter = new MessageErrorAdapter(getContext(), arrays);
        recycleViewMessageError.setAdapter(messageErrorAdapter);
    }

    private android.view.View.OnClickListener cancelRequestOnClickListener = v -> {
        dismiss();
    };

    private android.view.View.OnClickListener keepOnTrynClickListener = v -> {
        // The listener is optional; the sheet closes either way.
        if (iKeepOnTryn != null) {
            iKeepOnTryn.onKeepOnTryn();
        }
        dismiss();
    };

    public void addKeepOnTrynListener(IKeepOnTryn iKeepOnTryn) {
        this.iKeepOnTryn = iKeepOnTryn;
    }

    public interface IKeepOnTryn {
        void onKeepOnTryn();
    }

}
