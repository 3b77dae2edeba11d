/*
 * Shows a bottom sheet listing the phone numbers of one contact and reports the chosen numbers to
 * a registered ISelectionPhone. The numbers are read from the contacts provider using the contact
 * id passed in the arguments. setupDialog binds the views, then queries the numbers and normalizes
 * them into phoneList. With two or more numbers it shows them in a ContactPhoneAdapter and waits
 * for the button. Otherwise it hands phoneList straight to the listener and dismisses. The
 * listener must be registered before the sheet is shown, because that short path fires during
 * setup.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.activity.MainActivity;
import com.zalmerel.topup.view.adapter.ContactPhoneAdapter;
import com.zalmerel.topup.view.fragment.MultipleRechargeFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "ContactPhoneBottomSheet";
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String TYPE_SELECTION = "TYPE_SELECTION";


    /**
     * The int stored under TYPE_SELECTION is passed to the adapter; Bundle.getInt yields 0, the
     * SINGLE_SELECTION value, when the key is absent.
     */
    public static final Integer MULTIPLE_SELECTION = 1;
    public static final Integer SINGLE_SELECTION = 0;

    @BindView(R.id.recycleViewContactPhone)
    RecyclerView recycleViewContactPhone;

    @BindView(R.id.btnSelectedPhone)
    Button btnSelectedPhone;

    private Bundle bundle = null;
    private ISelectionPhone callback;


    public interface ISelectionPhone {
        void selection(List<String> selected);
    }

    public void addSelectionPhoneListener(ISelectionPhone iselectionPhone) {
        callback = iselectionPhone;
    }


    /**
     * Filled only by retrieveContactNumber and kept in the field, so a repeated setup appends to
     * it, while the indexOf check keeps each number once.
     */
    List<String> phoneList = new ArrayList<>();


    public static ContactPhoneBottomSheet newInstance(Bundle bundle) {
        ContactPhoneBottomSheet contactPhoneBottomSheet = new ContactPhoneBottomSheet();
        contactPhoneBottomSheet.setArguments(bundle);
        return contactPhoneBottomSheet;
    }

    private void readArguments(Bundle bundle) {

        this.bundle = bundle;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Arguments must be read first, since retrieveContactNumber reads the contact id and
        // selection type from bundle.
        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_contect_phone, null);
        // Binds the annotated fields; the RecyclerView and button stay null until this runs, so it
        // must precede their use below.
        ButterKnife.bind(this, contentView);

        recycleViewContactPhone.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleViewContactPhone.setHasFixedSize(true);
        btnSelectedPhone.setOnClickListener(importListener);

        // When the contact has at most one valid number, this calls the listener and dismisses
        // before the content view is set.
        retrieveContactNumber();


        dialog.setContentView(contentView);
    }
    private void retrieveContactNumber() {


        Log.e(MainActivity.class.getName(), "Contact ID: " + bundle.getString(CONTACT_ID));
        //Query to get phone number

        Cursor pCur = getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{bundle.getString(CONTACT_ID)}, null);


        // Each row is one phone entry of the contact, and each number is normalized and filtered
        // before it is kept.
        while (pCur.moveToNext()) {
            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            Log.e(MultipleRechargeFragment.class.getName(), "Phone: " + phoneNo);
            List<String> replace = new ArrayList<>();
            replace.add(" ");
            replace.add("+53");
            replace.add("-");
            // Example: "+53 5-123 4567" loses its spaces to become "+535-1234567", then every
            // "+53" to become "5-1234567", then its dashes to become "51234567".
            phoneNo = phoneNo.trim();
            for (String rp :
                    replace) {
                phoneNo = phoneNo.replace(rp, "");
            }

            // Only numbers not yet listed that are exactly eight characters starting with 5 are
            // kept, so "51234567" passes while "71234567" or "5123456" are dropped.
            if (phoneList.indexOf(phoneNo) == -1)
                if (phoneNo.matches("5.{7}"))
                    phoneList.add(phoneNo);
        }

        pCur.close();

        Log.e(MainActivity.class.getName(), "Contact Phone Number: " + TextUtils.join(",",
                phoneList));

        // Two or more numbers need a choice. Zero or one goes straight to the listener, which may
        // then receive an empty list.
        if (phoneList.size() > 1) {
            ContactPhoneAdapter contactPhoneAdapter = new ContactPhoneAdapter(getContext(), phoneList, null, bundle.getInt(TYPE_SELECTION));
            recycleViewContactPhone.setAdapter(contactPhoneAdapter);
        } else {
            if (callback != null)
                callback.selection(phoneList);
            dismiss();
        }

    }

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

    /**
     * Listener for the select phone button.
     */
    private View.OnClickListener importListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the click does nothing and the sheet stays open.
            if (callback != null) {

                // The cast holds because the adapter is only set when more than one number was
                // found.
                List<String> phones = (

                        (ContactPhoneAdapter) recycleViewContactPhone.getAdapter()).getSelection();

                // An empty selection closes the sheet without calling the listener.
                if (phones.isEmpty())
                    dismiss();
                else {
                    callback.selection(phones);
                    dismiss();
                }
            }
        }
    };


}
