/*
 * Builds a single-recharge form inside a container view and lists the user's last five recharges
 * below it. The form is either a phone-number layout or an account layout, chosen from a stored
 * preference. onCreateView binds the views and defers initView by 100 ms, so the input views it
 * looks up stay null until then. getPhones checks the input and packs it into a map for the
 * caller, and refresh and refreshMail reload the list. The contact button runs a chain: permission
 * check, contacts picker, onActivityResult, then a bottom sheet whose first chosen phone fills the
 * input.
 */
package com.zalmerel.topup.view.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.adapter.TopupsAdapter;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.fragment.bottomsheet.ContactPhoneBottomSheet;
import com.zalmerel.topup.view.fragment.bottomsheet.TopupDetailBottomSheet;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.impl.IReset;

import java.util.HashMap;
import java.util.List;

/**
 * Overrides getPhones, setPhone, OnReset, refresh and refreshMail from the two interfaces it
 * implements, so a host can read, fill, clear and reload the form through them.
 */
public class SingleRechargeFragment extends BaseFragment implements IReset, IRefresh {
    public static final String TAG = SingleRechargeFragment.class.getSimpleName();
    @BindView(R.id.layoutSingleNumber)
    LinearLayout layoutSingleNumber;
    @BindView(R.id.recycleViewLast5Recharges)
    RecyclerView recycleViewLast5Recharges;
    @BindView(R.id.textLast5Recharge)
    TextView textLast5Recharge;
    /**
     * Root inflated in onCreateView; initView searches it for the input views because they live in
     * the child layout added at runtime, not in the ButterKnife-bound fields.
     */
    View view;
    EditText editRecharge;
    TextView editErrorLabel;
    CheckBox chbWeRepeat;
    RelativeLayout btnLoadContact;
    IApplicationController iApplicationController;
    /**
     * 0 selects the phone layout and phone validation, any other value the account branch; read in
     * initView and used by validateForm, getPhones and setPhone.
     */
    int type = 0;
    private Uri uriContact;
    private String contactID;
    /**
     * Matched in onActivityResult to recognise the contacts picker's result.
     */
    private final static int REQUEST_CODE_PICK_CONTACTS = 1;
    public SingleRechargeFragment() {
    }

    public static SingleRechargeFragment newInstance(Bundle bundle) {
        SingleRechargeFragment singleRechargeFragment = new SingleRechargeFragment();
        singleRechargeFragment.setArguments(bundle);
        return singleRechargeFragment;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments(getArguments());
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_single_recharge, null, false);
        ButterKnife.bind(this, view);
        iApplicationController = BaseApplication.getControllerManager().getApplicationController();
        recycleViewLast5Recharges.setHasFixedSize(true);
        recycleViewLast5Recharges.setLayoutManager(new LinearLayoutManager(getContext()));
        // Posted to the main thread; until it runs, editRecharge, editErrorLabel and chbWeRepeat
        // are null, which is why OnReset checks them.
        new Handler().postDelayed(()->this.initView(),100);
        return view;
    }

    private void initView() {
        try {
            // Cleared first so a repeated initView replaces the phone or account layout instead of
            // stacking a second one.
            layoutSingleNumber.removeAllViews();
            type = Preferences.getIntPreference(getContext(), "DEFAULT_RECHARGE", Utils.PHONE_RECHARGE);
            layoutSingleNumber.addView(inflateLayout(type));
            editRecharge = view.findViewById(R.id.editRecharge);
            editErrorLabel = view.findViewById(R.id.editErrorLabel);
            chbWeRepeat = view.findViewById(R.id.chbWeRepeat);
            // The checkbox toggles itself on click; the dialog in OnConfirmRepeat then sets its
            // final state.
            chbWeRepeat.setOnClickListener((v)->this.OnConfirmRepeat());
            editRecharge.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keep only the part before '@'; the domain is appended when building the request
                    if (s.length() > 0) {
                        if(s.toString().contains("@")){
                            // setText re-enters afterTextChanged, but the new text has no '@', so
                            // the second pass changes nothing. Example: "ana@mail" becomes "ana".
                            editRecharge.setText(s.toString().split("@", -1)[0]);
                        }
                    }
                }
            });
            refreshLast5Recharges();
        }catch (Exception e){}
    }
    /**
     * Loads up to five recharges for the current user from the controller and shows them, or a
     * no-recharges message; the whole body is wrapped so any failure leaves the list as it was.
     */
    private void refreshLast5Recharges() {
        try {
            String username;
            // With no session the username falls back to the email from Utils.getNauta.
            if(((BaseApplication) getActivity().getApplication()).getSession() == null){
               username = Utils.getNauta(getContext()).email;
            }else username =  ((BaseApplication) getActivity().getApplication()).getSession().getUsername();
            textLast5Recharge.setVisibility(View.VISIBLE);
            // An empty username skips the query and only shows the no-recharges text.
            if(!username.isEmpty()) {
                List<ETopups> last5Recharges = iApplicationController.last5Recharge(username);
                textLast5Recharge.setText("Últimas 5 recargas");
                if (last5Recharges.isEmpty())
                    textLast5Recharge.setText("Usted no tiene recargas registradas.");
                // iOnClickListener is passed in so tapping a row opens the detail sheet for that
                // recharge.
                TopupsAdapter topupsAdapter = new TopupsAdapter(getContext(), last5Recharges, null, iOnClickListener, iApplicationController);
                recycleViewLast5Recharges.setAdapter(topupsAdapter);
                recycleViewLast5Recharges.setVisibility(View.VISIBLE);
            }else
                textLast5Recharge.setText("Usted no tiene recargas registradas.");

        }catch (Exception e){}
    }

    /**
     * Dialog cannot be dismissed by back or outside tap, so only OK (checked) or cancel
     * (unchecked) ends it, whatever state the click left.
     */
    private void OnConfirmRepeat() {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.app_name))
                .setMessage("Desea repetir la recarga?")
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog,which)->{
                    dialog.dismiss();
                    chbWeRepeat.setChecked(false);
                })
                .setPositiveButton(android.R.string.ok, (dialog,which)->{
                    dialog.dismiss();
                    chbWeRepeat.setChecked(true);
                })
                .show();
    }

    /**
     * Type 0 inflates the phone widget and wires its contact button to loadContactListener; type 1
     * inflates the account widget, which has no contact button; any other value returns null.
     * btnLoadContact is reset first so a button from an earlier layout is not kept.
     */
    private View inflateLayout(Integer type) {
        btnLoadContact = null;
        View view = null;
        switch (type) {
            case 0:
                view = getLayoutInflater().inflate(R.layout.widget_single_number, null, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                btnLoadContact = view.findViewById(R.id.btnLoadContact);
                btnLoadContact.setOnClickListener(loadContactListener);
                break;
            case 1:
                view = getLayoutInflater().inflate(R.layout.widget_single_account, null, false);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params2);
                break;
        }
        return view;
    }

    /**
     * Returns true when the input is invalid (and shows the error), false when it passes; earlier
     * error icon and label are cleared first. If a view is still null, the caught
     * NullPointerException makes it return false.
     */
    private Boolean validateForm() {
        try {
            editErrorLabel.setVisibility(View.GONE);
            editRecharge.setCompoundDrawables(null, null, null, null);
            if (editRecharge.getText().toString().isEmpty()) {
                editRecharge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_black_24dp, 0);
                editErrorLabel.setText(R.string.required_field);
                editErrorLabel.setVisibility(View.VISIBLE);
                return true;
            }
            if (type == 0) {
                // matches() needs the whole text: exactly eight digits, the first one '5'.
                if (!editRecharge.getText().toString().matches("5\\d{7}")) {
                    editRecharge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_black_24dp, 0);
                    editErrorLabel.setText("Teléfono inválido");
                    editErrorLabel.setVisibility(View.VISIBLE);
                    return true;
                }
            } else {
                String account = editRecharge.getText().toString() + "@nauta.com.cu";
                if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                    editRecharge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_edit_black_24dp, 0, 0, 0);
                    editErrorLabel.setText("Cuenta nauta inválida");
                    editErrorLabel.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        } catch (NullPointerException e) {
           return false;
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getPhones() {
        if (validateForm())
            return null;
        try {
            HashMap<String, Object> param = new HashMap<>();
            if (type == 0) {
                // Example: "51234567" with repeat checked gives body "5351234567D"; unchecked
                // gives "5351234567".
                param.put("body", "53" + editRecharge.getText().toString() + (chbWeRepeat.isChecked() ? "D" : ""));
                param.put("two", chbWeRepeat.isChecked());
                param.put("type", 0);
            } else {
                param.put("body", editRecharge.getText().toString() + "@nauta.com.cu");
                param.put("two", chbWeRepeat.isChecked());
                param.put("type", 1);
            }
            return param;
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void OnReset() {
        if (editRecharge != null)
            editRecharge.setText("");
        if (chbWeRepeat != null)
            chbWeRepeat.setChecked(false);
    }

    /**
     * Contact button handler: starts the permission check that leads to the contacts picker.
     */
    private View.OnClickListener loadContactListener = v ->{
        OnCheckingPermissionAccount();
    };

    @Override
    public void setPhone(String phone) {
        // Only the phone layout accepts a phone; in account mode the call does nothing.
        if (type == 0)
            editRecharge.setText(phone);
    }
    private void OnCheckingPermissionAccount(){
            // Dexter asks for READ_CONTACTS and reports to AppPermissionListener, which decides
            // whether the picker opens.
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.READ_CONTACTS)
                    .withListener(new SingleRechargeFragment.AppPermissionListener(this)).check();
    }

    /**
     * Forwards each Dexter callback to the matching show method on the fragment it was built with.
     */
    public class AppPermissionListener implements PermissionListener {
        private final SingleRechargeFragment fragment;

        public AppPermissionListener(SingleRechargeFragment fragment) {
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

    @Override
    public void refresh() {
        // Reloads the recent-recharges list when the host asks.
        refreshLast5Recharges();
    }

    public void showPermissionGranted(String permission) {
            // Granted permission leads straight to the contacts picker.
            OnContactPicker();
    }

    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Toast.makeText(getContext(), "Permiso denegado",Toast.LENGTH_SHORT).show();
    }

    @TargetApi(17)
    public void showPermissionRationale(final PermissionToken token) {
        // OK continues the pending permission request and cancel cancels it; either way Dexter
        // then calls back granted or denied.
        new AlertDialog.Builder(getContext()).setTitle("Asignar permisos")
                .setMessage("Para leer los contactos hay que asignar el permiso.")
                .setNegativeButton(android.R.string.cancel, (dialog,which)-> {dialog.dismiss(); token.cancelPermissionRequest();})
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {dialog.dismiss(); token.continuePermissionRequest();})
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    private void OnContactPicker(){
        // The result comes back to onActivityResult tagged with REQUEST_CODE_PICK_CONTACTS.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE_PICK_CONTACTS);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled; a cancelled pick or other
        // codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACTS:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(MainActivity.class.getName(), "Response: " + data.toString());
                    // Stored in a field so retrieveContactNumber can query it.
                    uriContact = data.getData();
                    retrieveContactNumber();
                }
                break;
        }
    }

    private void retrieveContactNumber() {
        // Reads only the _ID column of the picked contact; that ID is what the phone bottom sheet
        // receives.
        Cursor cursorID = getContext().getContentResolver().query(uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        // With no row, contactID keeps whatever it held before, null on first use.
        if (cursorID.moveToFirst())
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        cursorID.close();
        final Bundle pBundle = new  Bundle();
        pBundle.putString("CONTACT_ID", contactID);
        // Single selection: the sheet is expected to return one phone to the listener below.
        pBundle.putInt("TYPE_SELECTION", ContactPhoneBottomSheet.SINGLE_SELECTION);
        ContactPhoneBottomSheet contactPhoneBottomSheet = ContactPhoneBottomSheet.newInstance(pBundle);
        contactPhoneBottomSheet.addSelectionPhoneListener((phones)->{
            try{
                // Takes the first phone returned; an empty list or any other failure shows the
                // error toast instead.
                editRecharge.setText(phones.get(0));
            }catch (Exception e){ Toast.makeText(getContext(), "Error al extraer el número del contacto seleccionado.", Toast.LENGTH_LONG).show(); }
        });
        contactPhoneBottomSheet.show(getFragmentManager(), "ContactPhoneBottomSheet");
    }
    /**
     * Row click handler for TopupsAdapter: the clicked object is cast to ETopups and its id opens
     * the detail sheet.
     */
    private IOnclick iOnClickListener = (object) -> {
        ETopups eTopups = (ETopups)object;
            Bundle pBundle = new Bundle();
            pBundle.putString("topupId", eTopups.getId());
            TopupDetailBottomSheet topupDetailBottomSheet = TopupDetailBottomSheet.newInstance(pBundle);
            // After the detail sheet reports a change, the list is reloaded; refreshMail has
            // nothing to do here.
            topupDetailBottomSheet.addRefreshListener(new IRefresh() {
                @Override
                public void refresh() {
                    refreshLast5Recharges();
                }

                @Override public void refreshMail() { }
            });
            topupDetailBottomSheet.show(getFragmentManager(), "TopupDetailBottomSheet");
    };
    @Override
    public void refreshMail() {
        refreshLast5Recharges();
    }

}
