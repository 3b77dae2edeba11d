/*
 * Lets the user enter a batch of phone numbers in one field, separated by a delimiter chosen from
 * a bottom-sheet menu, and checks each number when the delimiter changes or the form is read.
 * Numbers come from typing, from setPhone, or from the contacts picker. The picker opens only
 * after Dexter confirms the READ_CONTACTS permission, and the chosen contact ID then goes to
 * ContactPhoneBottomSheet. Validation splits the field on the delimiter, marks bad numbers in red,
 * rewrites the field with that markup and shows an error label below it. getPhones runs the same
 * validation and, if it passes, builds the request parameters, while OnReset clears the field and
 * restores the comma delimiter.
 */
package com.zalmerel.topup.view.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.fragment.bottomsheet.ContactPhoneBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.MenuBottomSheet;
import com.zalmerel.topup.view.impl.IReset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleRechargeFragment extends BaseFragment implements IReset {

    public static final String TAG = "MultipleRechargeFragment";

    @BindView(R.id.editRechargeLote)
    EditText editRechargeLote;
    @BindView(R.id.editDelimiter)
    TextView editDelimiter;
    @BindView(R.id.editErrorLabel)
    TextView editErrorLabel;

    @BindView(R.id.btnLoadContact)
    RelativeLayout btnLoadContact;

    /**
     * Request code passed to startActivityForResult by OnContactPicker; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    /**
     * Contact URI returned by the picker, stored in onActivityResult and read straight after by
     * retrieveContactNumber.
     */
    private Uri uriContact;

    /**
     * Attached to editDelimiter in onCreateView, so it fires when a new delimiter is set and
     * re-checks the phone field against it. Example: with the field "51234567,52345678" and the
     * delimiter changed to "|", the label shows "Delimitador inválido", because the field is not a
     * single number and holds no "|". With "," instead, every number is validated again.
     */
    private TextWatcher textChangeListener =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        Log.e(MultipleRechargeFragment.class.getName(), editable.toString());

                        // A blank phone field has nothing to check against the new delimiter.
                        // OnReset relies on this by clearing the field before it resets the
                        // delimiter.
                        if (editRechargeLote.getText().toString().isEmpty())
                            return;
                        // Clears any earlier error label and icon before the new check decides
                        // what to show. A field that parses as one number is accepted with any
                        // delimiter, since a single number needs none.
                        editErrorLabel.setVisibility(View.GONE);

                        editRechargeLote.setCompoundDrawables(null, null, null, null);

                        // validar delimiter
                        if (!isNumber(editRechargeLote.getText().toString()) &&
                                editRechargeLote.getText().toString().indexOf(editable.toString()) == -1) {
                            editErrorLabel.setText("Delimitador inválido");
                            editErrorLabel.setVisibility(View.VISIBLE);
                        } else {
                            // Whitespace is stripped so that "51234567, 52345678" splits into
                            // clean tokens; the validator then writes this stripped text back into
                            // the field.
                            validatorDelimiter(editable.toString(), editRechargeLote.getText().toString().replaceAll("\\s+", ""));
                        }
                    }
                }
            };

    /**
     * Starts the permission check; the contacts picker opens only once READ_CONTACTS is granted.
     */
    private View.OnClickListener loadContactListener = view -> OnCheckingPermissionAccount();

    /**
     * Dexter callback that forwards each permission outcome to the fragment that created it. A
     * grant opens the picker, a denial shows a toast, and a rationale case shows the explanation
     * dialog.
     */
    public class AppPermissionListener implements PermissionListener {
        private final MultipleRechargeFragment fragment;

        public AppPermissionListener(MultipleRechargeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            fragment.showPermissionGranted(response.getPermissionName());
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            fragment.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            fragment.showPermissionRationale(token);
        }
    }

    /**
     * The permission name is not used; any grant leads straight to the contacts picker.
     */
    public void showPermissionGranted(String permissionName) {
        OnContactPicker();
    }

    /**
     * A one-time denial and a permanent denial show the same toast.
     */
    public void showPermissionDenied(String permissionName, boolean permanentlyDenied) {
        Toast.makeText(getContext(), "Permiso denegado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains why contacts access is needed. OK lets Dexter continue the request through the
     * token, and Cancel cancels it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(PermissionToken token) {
        new AlertDialog.Builder(this.getContext()).setTitle(
                "Asignar permisos")
                .setMessage("Para leer los contactos hay que asignar el permiso.")
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            dialog.dismiss();
                            token.cancelPermissionRequest();
                        })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    /**
     * Opens the system contact list; the chosen contact comes back to onActivityResult under
     * REQUEST_CODE_PICK_CONTACTS.
     */
    private void OnContactPicker() {

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);

    }

    /**
     * ID of the last picked contact. It keeps its earlier value if a later query returns no row.
     */
    private String contactID = "";

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Acts only on a completed pick for this request; a cancelled pick returns a different
        // result code and is ignored. The data URI identifies the chosen contact.
        if (reqCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {

            Log.e(MainActivity.class.getName(), "Response: " + data.toString());
            uriContact = data.getData();
            retrieveContactNumber();
        }

    }

    /**
     * Looks up the _ID of the picked contact, then opens ContactPhoneBottomSheet for that contact
     * in multiple-selection mode and appends the phones the user picks to the field.
     */
    private void retrieveContactNumber() {

        // getting contacts ID
        Cursor cursorID = getContext().getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        if (cursorID.moveToFirst()) {

            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        // Closed before the sheet is shown, since only the ID is needed from it.
        cursorID.close();

        Bundle pBundle = new Bundle();
        pBundle.putString("CONTACT_ID", contactID);
        pBundle.putInt("TYPE_SELECTION", ContactPhoneBottomSheet.MULTIPLE_SELECTION);

        ContactPhoneBottomSheet contactPhoneBottomSheet = ContactPhoneBottomSheet.newInstance(pBundle);
        // Appends the selected phones joined by the current delimiter. Example with ",": an empty
        // field plus phones "52345678" and "53456789" gives "52345678,53456789". The field
        // "51234567" gives "51234567,52345678,53456789", and "51234567," gets no extra delimiter.
        contactPhoneBottomSheet.addSelectionPhoneListener(phones -> {
            if (editRechargeLote.getText().toString().isEmpty()) {
                editRechargeLote.setText(TextUtils.join(editDelimiter.getText().toString(), phones));
            } else {
                String body = editRechargeLote.getText().toString();
                if (body.endsWith(editDelimiter.getText().toString()))
                    body += TextUtils.join(editDelimiter.getText().toString(), phones);
                else
                    body += editDelimiter.getText().toString() + TextUtils.join(editDelimiter.getText().toString(), phones);

                editRechargeLote.setText(body);
            }

        });
        contactPhoneBottomSheet.show(getFragmentManager(), "ContactPhoneBottomSheet");
    }

    /**
     * Opens a MenuBottomSheet built from the delimiter menu and writes the character for the
     * chosen item into editDelimiter. That change triggers textChangeListener, which re-checks the
     * numbers. An item id missing from the switch leaves the delimiter unchanged.
     */
    private View.OnClickListener delimiterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle pBundle = new Bundle();
            pBundle.putInt("MENU_ID", R.menu.delimiter_menu_option);
            MenuBottomSheet menuBottomSheet = MenuBottomSheet.newInstance(pBundle);
            menuBottomSheet.addMenuBottomSheetListener(resId -> {
                switch (resId) {
                    case R.id.delimiter_coma:
                        editDelimiter.setText(",");
                        break;

                    case R.id.delimite_barra_vertical:
                        editDelimiter.setText("|");
                        break;

                    case R.id.delimiter_pt:
                        editDelimiter.setText(".");
                        break;

                    case R.id.delimiter_barra_diagonal:
                        editDelimiter.setText("/");
                        break;

                    case R.id.delimiter_minus:
                        editDelimiter.setText("-");
                        break;

                    case R.id.delimiter_dos:
                        editDelimiter.setText(":");
                        break;

                    case R.id.delimiter_pto_coma:
                        editDelimiter.setText(";");
                        break;
                }
            });

            menuBottomSheet.show(MultipleRechargeFragment.this.getFragmentManager(), "MenuBottomSheet");
        }
    };

    /**
     * Stores the bundle as fragment arguments; onCreateView later hands them to readArguments.
     */
    public static MultipleRechargeFragment newInstance(Bundle bundle) {
        MultipleRechargeFragment multipleRechargeFragment = new MultipleRechargeFragment();
        multipleRechargeFragment.setArguments(bundle);
        return multipleRechargeFragment;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are copied into the inherited bundle field each time the view is created.
        readArguments(getArguments());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_multiple_recharge, null, false);
        // Fills the @BindView fields through MultipleRechargeFragment_ViewBinding. It must run
        // before the listeners below are attached, because they use those views.
        ButterKnife.bind(this, view);

        editDelimiter.addTextChangedListener(textChangeListener);
        btnLoadContact.setOnClickListener(loadContactListener);
        editDelimiter.setOnClickListener(delimiterListener);
        return view;
    }

    /**
     * Returns true when the form is invalid, which is why getPhones stops on true. All whitespace,
     * newlines included, is removed first. An empty result shows the required-field error with an
     * icon; otherwise validatorDelimiter checks each number.
     */
    private Boolean validateForm() {
        editErrorLabel.setVisibility(View.GONE);
        editRechargeLote.setCompoundDrawables(null, null, null, null);
        String phoneString = editRechargeLote.getText().toString()
                .replaceAll(" ", "")
                .replaceAll("\\s+", "")
                .replaceAll("\\n", "");

        if (phoneString.isEmpty()) {
            editRechargeLote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_black_24dp, 0);
            editErrorLabel.setText(R.string.required_field);
            editErrorLabel.setVisibility(View.VISIBLE);
            editErrorLabel.setTextColor(Color.parseColor("#ffcc0000"));
            return true;
        }

        return validatorDelimiter(editDelimiter.getText().toString(), phoneString);
    }

    private boolean isRepeatNumber(String delimiter, String body) {
        String[] phones = body.split(Utils.getEscapeDelimiter(delimiter));

        List<String> newPhones = new ArrayList<>();
        List<String> repeatPhones = new ArrayList<>();
        if (phones.length > 1) {
            Boolean repeat = false;
            newPhones.add(phones[0]);
            for (int pos = 1; pos < phones.length; pos++) {
                int index = newPhones.indexOf(phones[pos]);
                if (index != -1) {
                    repeatPhones.add(phones[pos]);
                    repeat = true;
                }
            }

            if (repeat) {
                editErrorLabel.setVisibility(View.GONE);
                editRechargeLote.setCompoundDrawables(null, null, null, null);

                String string = editRechargeLote.getText().toString();

                ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xFF000000);
                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(string);
                ssbuilder.setSpan(fgcspan, 0, string.length(), 0);

                editRechargeLote.setText(ssbuilder);

                StringBuffer tokens = new StringBuffer();
                for (String number : phones) {
                    if (repeatPhones.indexOf(number) != -1)
                        tokens.append("<font color=red>" + number + "</font>");
                    else
                        tokens.append(number);

                    tokens.append(editDelimiter.getText().toString());
                }

                editRechargeLote.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning_black_24dp, 0);
                editErrorLabel.setText("Existen números de teléfonos repetidos");
                editErrorLabel.setVisibility(View.VISIBLE);
                editErrorLabel.setTextColor(Color.parseColor("#e9c001"));

                editRechargeLote.setText(Utils.getHtml(tokens.toString()));

                return true;
            }

        }

        return false;
    }

    /**
     * Returns null when validation fails; otherwise it returns the request parameters. The field
     * is read after validateForm has rewritten it, and each token gets "53" prepended. Example
     * with ",": "51234567,52345678," gives two tokens, because Java's split drops trailing empty
     * strings. The body is then "5351234567,5352345678" and the delimiter ",".
     */
    @Override
    public HashMap<String, Object> getPhones() {

        if (validateForm())
            return null;

        String[] token = editRechargeLote.getText().toString().split(Utils.getEscapeDelimiter(editDelimiter.getText().toString()));
        List<String> phones = new ArrayList<>();
        for (String number : token) {
            phones.add("53" + number);
        }

        Log.e(MultipleRechargeFragment.class.getName(), TextUtils.join(Utils.getEscapeDelimiter(editDelimiter.getText().toString()), phones));

        HashMap<String, Object> param = new HashMap<>();
        param.put("body", TextUtils.join(editDelimiter.getText().toString(), phones));
        param.put("delimiter", editDelimiter.getText().toString());
        param.put("two", false);
        param.put("type", 0);

        return param;
    }

    /**
     * Checks each delimiter-separated token and rewrites the field with the bad ones wrapped in
     * red font tags, returning true if any token is bad. A token must parse as a long, be exactly
     * 8 characters and start with 5. Example with ",": in "51234567,4123,x", "4123" fails the
     * length check and "x" is not a number, so both turn red and the invalid-number label appears.
     */
    private boolean validatorDelimiter(String delimiter, String body) {
        editErrorLabel.setVisibility(View.GONE);
        editRechargeLote.setCompoundDrawables(null, null, null, null);

        ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xFF000000);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(body);
        ssbuilder.setSpan(fgcspan, 0, body.length(), 0);

        editRechargeLote.setText(ssbuilder);

        // split takes a regular expression, and the menu offers "|" and ".", which are regex
        // metacharacters; the delimiter goes through Utils.getEscapeDelimiter first.
        String[] phones = body.split(Utils.getEscapeDelimiter(delimiter));

        List<Pair<String, Boolean>> phoneErrors = new ArrayList<>();
        for (final String number : phones) {
            // Each check runs only if the earlier ones passed, so every token gets exactly one
            // Pair, with true meaning invalid.
            boolean error = false;

            if (!isNumber(number)) {
                phoneErrors.add(Pair.create(number, true));
                error = true;
            }

            // Once the length is known to be 8, the pattern "5.{7}" adds only the rule that the
            // first character is 5, so "41234567" fails it.
            if (!error && !isLength(number)) {
                phoneErrors.add(Pair.create(number, true));
                error = true;
            }

            // es celular ?
            if (!error && !number.matches("5.{7}")) {
                phoneErrors.add(Pair.create(number, true));
                error = true;
            }

            if (!error) {
                phoneErrors.add(Pair.create(number, false));
            }
        }

        if (!phoneErrors.isEmpty()) {
            StringBuffer tokens = new StringBuffer();
            Boolean error = false;

            for (Pair<String, Boolean> number : phoneErrors) {
                if (number.second) {
                    error = true;
                    tokens.append("<font color=red>" + number.first + "</font>");
                } else
                    tokens.append(number.first);

                // The delimiter follows every token, the last one included, so the rewritten field
                // ends with the delimiter. setPhone and the contact listener then append without
                // adding another.
                tokens.append(editDelimiter.getText().toString());
            }

            // The label is set only when a token failed; otherwise it stays hidden from the start
            // of this method.
            if (error) {
                editErrorLabel.setText("Existen números de teléfonos inválidos");
                editErrorLabel.setVisibility(View.VISIBLE);
                editErrorLabel.setTextColor(Color.parseColor("#ffcc0000"));
            }

            editRechargeLote.setText(Utils.getHtml(tokens.toString()));

            return error;
        }

        return false;
    }

    /**
     * Any text Long.valueOf accepts counts as a number, a leading sign included. Empty text and
     * values past the long range fail, so the empty token in "51234567,,52345678" is marked
     * invalid.
     */
    private Boolean isNumber(String number) {
        try {
            Long.valueOf(number);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private Boolean isLength(String number) {
        if (number.length() != 8)
            return false;
        return true;
    }

    /**
     * The null checks cover calls made before onCreateView binds the views. The field is cleared
     * first, so restoring "," in editDelimiter fires textChangeListener on an empty field and
     * skips validation.
     */
    @Override
    public void OnReset() {
        if (editRechargeLote != null)
            editRechargeLote.setText("");
        if (editDelimiter != null)
            editDelimiter.setText(",");
    }

    /**
     * Uses the chosen delimiter. Example with ",": an empty field plus "51234567" gives
     * "51234567,", and then "52345678" gives "51234567,52345678".
     */
    @Override
    public void setPhone(String phone) {
        if (editRechargeLote.getText().toString().isEmpty()) {
            editRechargeLote.setText(phone + editDelimiter.getText().toString());
        } else {
            if (editRechargeLote.getText().toString().endsWith(editDelimiter.getText().toString()))
                editRechargeLote.setText(editRechargeLote.getText().toString() + phone);
            else
                editRechargeLote.setText(editRechargeLote.getText().toString() + editDelimiter.getText().toString() + phone);
        }
    }

    /**
     * Asks Dexter for READ_CONTACTS from the host activity; the outcome arrives in
     * AppPermissionListener.
     */
    private void OnCheckingPermissionAccount() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new AppPermissionListener(this))
                .check();
    }
}
