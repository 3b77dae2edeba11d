/*
 * Shows an account sign-up form and checks its fields when the add-account button is tapped.
 * onCreate binds the views with ButterKnife, sets up the toolbar with a back arrow, and attaches a
 * listener to the button that calls OnValidateForm. That method first hides every error label and
 * removes every error icon. It then runs the checks in form order and stops at the first failure,
 * so each tap reports at most one failed check. Each check helper returns true on failure, after
 * drawing an error icon, filling and showing its label, and posting a short toast.
 */
package com.zalmerel.topup.view.activity.recharge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.BaseActivity;
import com.zalmerel.topup.view.common.Utils;

public class NewAccountActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.ciEdit)
    EditText ciEdit;
    @BindView(R.id.phoneEdit)
    EditText phoneEdit;
    @BindView(R.id.addressEdit)
    EditText addressEdit;
    @BindView(R.id.emailEditToParent)
    EditText emailEditToParent;
    @BindView(R.id.emailEdit)
    EditText emailEdit;
    @BindView(R.id.emailConfirmEdit)
    EditText emailConfirmEdit;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.passwordConfirmEdit)
    EditText passwordConfirmEdit;
    @BindView(R.id.initialCreditEdit)
    EditText initialCreditEdit;
    @BindView(R.id.nickNameEdit)
    EditText nickNameEdit;
    @BindView(R.id.emailTokenEdit)
    EditText emailTokenEdit;
    @BindView(R.id.creationChild)
    CheckBox creationChild;
    @BindView(R.id.btnAddAccount)
    Button btnAddAccount;
    @BindView(R.id.nameEditError)
    TextView nameEditError;
    @BindView(R.id.ciEditError)
    TextView ciEditError;
    @BindView(R.id.phoneEditError)
    TextView phoneEditError;
    @BindView(R.id.addressEditError)
    TextView addressEditError;
    @BindView(R.id.emailEditError)
    TextView emailEditError;
    @BindView(R.id.emailConfirmEditError)
    TextView emailConfirmEditError;
    @BindView(R.id.emailEditErrorToParent)
    TextView emailEditErrorToParent;
    @BindView(R.id.passwordEditError)
    TextView passwordEditError;
    @BindView(R.id.passwordConfirmEditError)
    TextView passwordConfirmEditError;

/**
 * Validation runs on every tap. A failing form returns at once and leaves in place the markers
 * that the failing check set.
 */
private View.OnClickListener newAccountClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if (!OnValidateForm())
            return;
    }
};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);
        // Binding must follow setContentView, because the @BindView fields stay null until the
        // layout's views exist.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so these calls depend on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Crear cuenta");

        btnAddAccount.setOnClickListener(newAccountClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this activity with finish rather than navigating to a parent
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true only when every check passes. The order is name, ID, phone, address, e-mail,
     * e-mail confirmation, password, password confirmation. The first failure returns false, so
     * fields after it keep the cleared state from the reset below. initialCreditEdit,
     * nickNameEdit, emailTokenEdit, emailEditToParent and creationChild are not checked here.
     */
    private boolean OnValidateForm() {
        // Clear previous error state.
        nameEdit.setCompoundDrawables(null, null, null, null);
        // Without this reset, an icon and label from a field corrected since the last tap would
        // stay visible.
        nameEditError.setVisibility(View.GONE);

        ciEdit.setCompoundDrawables(null, null, null, null);
        ciEditError.setVisibility(View.GONE);

        phoneEdit.setCompoundDrawables(null, null, null, null);
        phoneEditError.setVisibility(View.GONE);

        addressEdit.setCompoundDrawables(null, null, null, null);
        addressEditError.setVisibility(View.GONE);

        emailEdit.setCompoundDrawables(null, null, null, null);
        emailEditError.setVisibility(View.GONE);

        emailConfirmEdit.setCompoundDrawables(null, null, null, null);
        emailConfirmEditError.setVisibility(View.GONE);

        passwordEdit.setCompoundDrawables(null, null, null, null);
        passwordEditError.setVisibility(View.GONE);

        passwordConfirmEdit.setCompoundDrawables(null, null, null, null);
        passwordConfirmEditError.setVisibility(View.GONE);


        // The check helpers return true when the field is invalid.
        if (emptyField(nameEdit,nameEditError,0)) return false;

        // Emptiness is tested first, so an empty ID shows the empty-field message instead of the
        // length message.
        if (emptyField(ciEdit, ciEditError,0)) return false;
        else if (isInvalidCI(ciEdit, ciEditError)) return false;

        if (emptyField(phoneEdit, phoneEditError,0)) return false;
        else if (isInvalidCel(phoneEdit, phoneEditError)) return false;

        if (emptyField(addressEdit, addressEditError,0)) return false;

        if (emptyField(emailEdit, emailEditError,0)) return false;
        else if (isInvalidEMail(emailEdit, emailEditError)) return false;

        if (emptyField(emailConfirmEdit, emailConfirmEditError,0)) return false;
        else if (isInvalidEMail(emailConfirmEdit, emailConfirmEditError)) return false;
        else if (isDifferent(emailEdit, emailConfirmEdit, emailEditError, emailConfirmEditError, "Correo electrónico diferente.",0)) return false;

        // Passwords pass 1 so the icon sits on the left, while other fields pass 0 for the right.
        // Passwords are only checked for being non-empty and matching.
        if (emptyField(passwordEdit, passwordEditError,1)) return false;

        if (emptyField(passwordConfirmEdit, passwordConfirmEditError,1)) return false;
        else if (isDifferent(passwordEdit, passwordConfirmEdit, passwordEditError, passwordConfirmEditError, "Contraseña diferente.",1)) return false;

        return true;
    }

    /**
     * Returns true when the text has length zero. Text of only spaces, such as " ", is not empty
     * and passes. leftOrRight 1 puts the icon on the left, and any other value puts it on the
     * right.
     */
    private Boolean emptyField(EditText editText, TextView textError, int leftOrRight) {

        String error;
        if (editText.getText().toString().isEmpty()) {
            // Arguments are left, top, right, bottom. With 1 this becomes (icon, 0, 0, 0); with 0
            // it becomes (0, 0, icon, 0). A resource id of 0 means no drawable on that side.
            editText.setCompoundDrawablesWithIntrinsicBounds(leftOrRight==1? R.drawable.ic_error_black_24dp:0, 0,leftOrRight==1? 0:R.drawable.ic_error_black_24dp, 0);
            // setFocusable only lets the field take focus; it does not move focus to it.
            editText.setFocusable(true);
            error= "El campo está vacio.";
            textError.setText(error);
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            textError.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Returns true when the address is rejected. Whatever Utils.isValidEmail
     * accepts passes.
     */
    private Boolean isInvalidEMail(EditText editText, TextView textError) {
        String error;

        // Acceptance is decided entirely by Utils.isValidEmail. The icon always goes on the right
        // here.
        if (!Utils.isValidEmail(editText.getText().toString())) {
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_black_24dp, 0);
                editText.setFocusable(true);
            error = getString(R.string.invalid_email);
            textError.setText(error);
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            textError.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * On a mismatch both fields get the icon and both labels get the same message, but only one
     * toast is shown. Each side tests leftOrRight separately: 1 marks the left, 0 marks the right,
     * and any other value, such as 2, draws no icon at all.
     */
    private Boolean isDifferent(EditText editText1, EditText editText2, TextView textError1,TextView textError2, String error, int leftOrRight) {

        if (!editText1.getText().toString().equals(editText2.getText().toString())) {
            editText1.setCompoundDrawablesWithIntrinsicBounds(leftOrRight==1? R.drawable.ic_error_black_24dp:0, 0,leftOrRight==0? R.drawable.ic_error_black_24dp:0, 0);
            // Only the first field of the pair is made focusable.
            editText1.setFocusable(true);
            textError1.setText(error);
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            textError1.setVisibility(View.VISIBLE);
            editText2.setCompoundDrawablesWithIntrinsicBounds(leftOrRight==1? R.drawable.ic_error_black_24dp:0, 0,leftOrRight==0? R.drawable.ic_error_black_24dp:0, 0);
            textError2.setText(error);
            textError2.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    private Boolean isInvalidCI(EditText editText, TextView textError) {
        String error;

        // Only the length is tested, not the characters: any 11 characters pass, while 10 or 12
        // fail.
        if (editText.getText().length() != 11) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_black_24dp, 0);
            editText.setFocusable(true);
            error= "Carnet de identidad inválido";
            textError.setText(error);
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            textError.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    private Boolean isInvalidCel(EditText editText, TextView textError) {
        String error;

        // As with the ID, only the length counts, and it must be exactly 8 characters.
        if (editText.getText().length() != 8) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_black_24dp, 0);
            editText.setFocusable(true);
            error= "Teléfono inválido";
            textError.setText(error);
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            textError.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }
}
