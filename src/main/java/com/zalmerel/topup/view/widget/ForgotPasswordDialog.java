/*
 * Modal form that collects an email address for password recovery. init inflates the layout and
 * wires two buttons: Cancel just dismisses, and OK rejects empty or malformed input with a toast,
 * otherwise hands the address to the listener from addForgotPasswordListener and closes the
 * dialog. All three constructors run init, so the dialog is ready as soon as it is built.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.impl.IForgotPassword;

public class ForgotPasswordDialog extends Dialog {
    private EditText editText;
    private Button btnCancel;
    private Button btnOk;

    IForgotPassword iForgotPassword;

    public void addForgotPasswordListener(IForgotPassword iForgotPassword) {
        this.iForgotPassword = iForgotPassword;
    }

    public ForgotPasswordDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public ForgotPasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ForgotPasswordDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_forgot_password);

        editText = (EditText) findViewById(R.id.editText);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> {
            // Emptiness is tested first so a blank field gets its own message rather than the
            // invalid-format one; neither check trims spaces, so a lone space goes on to the
            // pattern test.
            if(editText.getText().toString().isEmpty()){
                Toast.makeText(v.getContext(), "Campo de correo electrónico es requerido", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
                Toast.makeText(v.getContext(), R.string.invalid_mail, Toast.LENGTH_LONG).show();
                return;
            }
            if(iForgotPassword != null)
                iForgotPassword.OnForgotPassword(editText.getText().toString());
            // Dismissal happens even when no listener is set, in which case a valid address is
            // simply dropped.
            dismiss();
        });
    }
 }
