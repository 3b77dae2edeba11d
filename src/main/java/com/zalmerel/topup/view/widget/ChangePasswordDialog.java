/*
 * Modal form asking for the current password, a new password and its confirmation. init inflates
 * the layout, wires one show/hide toggle per field and the two buttons. The OK handler validates
 * locally and, when every check passes, forwards the three strings to the listener set through
 * addChangePasswordListener. The OK handler does not dismiss the dialog, so closing it after a
 * valid submit is up to the listener or the Cancel button. With no listener set, valid input is
 * accepted and nothing happens.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.impl.IChangePassword;

public class ChangePasswordDialog extends Dialog {
    private EditText editPassword;
    private EditText editNewPassword;
    private EditText editConfirmNewPassword;
    private RelativeLayout btnShowPasswordText;
    private RelativeLayout btnShowNewPasswordText;
    private RelativeLayout btnShowConfirmPasswordText;
    private Button btnCancel;
    private Button btnOk;

    /**
     * Null until addChangePasswordListener is called; a later call replaces the earlier listener,
     * and the OK handler checks for null before using it.
     */
    IChangePassword iChangePassword;

    public void addChangePasswordListener(IChangePassword iChangePassword) {
        this.iChangePassword = iChangePassword;
    }

    public ChangePasswordDialog(@NonNull Context context) {
        super(context);
        // Every constructor calls init, so the views and click handlers exist as soon as the
        // dialog is built, before show is called.
        init();
    }

    public ChangePasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ChangePasswordDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_change_password);

        editPassword = (EditText) findViewById(R.id.editPassword);
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        editConfirmNewPassword = (EditText) findViewById(R.id.editConfirmNewPassword);
        btnShowPasswordText = (RelativeLayout) findViewById(R.id.btnShowPasswordText);
        // Toggle state lives in the view tag: 0 means hidden, 1 means visible, and each click
        // flips it and swaps the icon of the first child, cast to ImageView. The tag must already
        // hold a number before the first click, since a null tag makes toString throw and
        // non-numeric text makes Integer.valueOf throw.
        btnShowPasswordText.setOnClickListener(v -> {
            if(Integer.valueOf(v.getTag().toString()) == 0){
                // TYPE_CLASS_TEXT is ORed with the variation because a variation flag alone
                // carries no input class.
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                v.setTag(1);
                ((ImageView)((RelativeLayout)v).getChildAt(0)).setImageResource(R.drawable.ic_visibility_black_24dp);
            }else{
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                v.setTag(0);
                ((ImageView)((RelativeLayout)v).getChildAt(0)).setImageResource(R.drawable.ic_visibility_off_black_24dp);
            }
        });
        btnShowNewPasswordText = (RelativeLayout) findViewById(R.id.btnShowNewPasswordText);
        // Same tag-driven toggle as above, applied to the new-password field.
        btnShowNewPasswordText.setOnClickListener(v -> {
            if(Integer.valueOf(v.getTag().toString()) == 0){
                editNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                v.setTag(1);
                ((ImageView)((RelativeLayout)v).getChildAt(0)).setImageResource(R.drawable.ic_visibility_black_24dp);
            }else{
                editNewPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                v.setTag(0);
                ((ImageView)((RelativeLayout)v).getChildAt(0)).setImageResource(R.drawable.ic_visibility_off_black_24dp);
            }
        });
        btnShowConfirmPasswordText = (RelativeLayout) findViewById(R.id.btnShowConfirmPasswordText);
        // Same tag-driven toggle as above, applied to the confirmation field.
        btnShowConfirmPasswordText.setOnClickListener(v -> {
            if(Integer.valueOf(v.getTag().toString()) == 0){
                editConfirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                v.setTag(1);
                ((ImageView)((RelativeLayout)v).getChildAt(0)).setImageResource(R.drawable.ic_visibility_black_24dp);
            }else{
                editConfirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                v.setTag(0);
                ((ImageView)((RelativeLayout)v).getChildAt(0)).setImageResource(R.drawable.ic_visibility_off_black_24dp);
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so one tap shows at most one
                // toast; with both new fields empty, only the new-password message appears.
                if(editPassword.getText().toString().isEmpty()){
                    Toast.makeText(v.getContext(), "Campo de contraseña actual es requerido", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(editNewPassword.getText().toString().isEmpty()){
                    Toast.makeText(v.getContext(), "Campo de nueva contraseña es requerido", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(editConfirmNewPassword.getText().toString().isEmpty()){
                    Toast.makeText(v.getContext(), "Campo de confirmar contraseña es requerido", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Exact, case-sensitive comparison with no trimming, so "abc" and "abc " count as
                // different.
                if(!editNewPassword.getText().toString().equals(editConfirmNewPassword.getText().toString())) {
                    Toast.makeText(v.getContext(), "La contraseña nueva y confirmada son diferentes", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The confirmation string is passed as well, although at this point it always
                // equals the new password.
                if(iChangePassword != null)
                    iChangePassword.OnChangePassword(editPassword.getText().toString(), editNewPassword.getText().toString(),
                            editConfirmNewPassword.getText().toString());
            }
        });
    }
}
