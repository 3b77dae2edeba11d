/*
 * Builds a bottom-sheet settings panel: setupDialog inflates the layout, binds its views, attaches
 * a listener to each row, and fills the form from the stored Nauta record and boolean preferences.
 * The two request-mode controls write REQUEST_BY_NAUTA and show or hide the two Nauta-only
 * checkbox rows. Both mode taps and the reset row report to an optional IOnclick listener, with
 * code 1 for a mode tap and 0 for reset. The save button checks the Nauta form field by field and
 * stores it through Utils.setNauta only if every check passes. The pattern-lock row either clears
 * the lock at once or starts SetPatternActivity with request code 111, and onActivityResult then
 * sets PATTERN_LOCK and the row label.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.patternlock.PatternLockUtils;
import com.zalmerel.patternlock.SetPatternActivity;
import com.zalmerel.topup.BuildConfig;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.service.OfferService;
import com.zalmerel.topup.persistence.domain.Apk;
import com.zalmerel.topup.persistence.domain.Nauta;
import com.zalmerel.topup.view.activity.other.AboutActivity;
import com.zalmerel.topup.view.activity.other.ApkActivity;
import com.zalmerel.topup.view.activity.other.RetrieveAppLogActivity;
import com.zalmerel.topup.view.activity.other.TagActivity;
import com.zalmerel.topup.view.common.Preferences;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IOnclick;

import java.lang.reflect.Type;

/**
 * Callers create the sheet with newInstance and can register an IOnclick through
 * addOnClickListener before it is shown.
 */
public class AppSettingBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "AppSettingBottomSheet";
    @BindView(R.id.btnApkSetting)
    LinearLayout btnApkSetting;
    @BindView(R.id.txtUpdateVersion)
    TextView txtUpdateVersion;
    @BindView(R.id.btnAboutApp)
    LinearLayout btnAboutApp;
    @BindView(R.id.btnActionRequestWifiAndMobileDate)
    LinearLayout btnActionRequestWifiAndMobileDate;
    @BindView(R.id.radiobuttonWifiAndMobileData)
    RadioButton radiobuttonWifiAndMobileData;
    @BindView(R.id.btnActionRequestNauta)
    LinearLayout btnActionRequestNauta;
    @BindView(R.id.radiobuttonNauta)
    RadioButton radiobuttonNauta;
    @BindView(R.id.layoutNauta)
    LinearLayout layoutNauta;
    @BindView(R.id.swipeNauta)
    ImageView swipeNauta;
    @BindView(R.id.layoutFrmNauta)
    LinearLayout layoutFrmNauta;
    @BindView(R.id.saveAccountNauta)
    Button saveAccountNauta;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.usernameEdit)
    EditText usernameEdit;
    @BindView(R.id.usernameLabel)
    TextInputLayout usernameLabel;
    @BindView(R.id.passwordLabel)
    TextInputLayout passwordLabel;
    @BindView(R.id.btnTag)
    LinearLayout btnTag;
    @BindView(R.id.btnOffer)
    LinearLayout btnOffer;
    @BindView(R.id.btnEditCloudMailing)
    RelativeLayout btnEditCloudMailing;
    @BindView(R.id.toEdit)
    EditText toEdit;
    @BindView(R.id.toLabel)
    TextInputLayout toLabel;
    @BindView(R.id.emailTokenEdit)
    EditText emailTokenEdit;
    @BindView(R.id.emailTokenLabel)
    TextInputLayout emailTokenLabel;
    @BindView(R.id.layoutRetrieveAndDeleteNauta)
    LinearLayout layoutRetrieveAndDeleteNauta;
    @BindView(R.id.chbRetrieveAndDeleteNauta)
    CheckBox chbRetrieveAndDeleteNauta;
    @BindView(R.id.btnResetAppData)
    LinearLayout btnResetAppData;
    @BindView(R.id.btnSecurityPatternLock)
    LinearLayout btnSecurityPatternLock;
    @BindView(R.id.textSecurityPatternLock)
    TextView textSecurityPatternLock;
    @BindView(R.id.layoutUnreadMessages)
    LinearLayout layoutUnreadMessages;
    @BindView(R.id.chbUnreadMessages)
    CheckBox chbUnreadMessages;
    @BindView(R.id.btnRetrieveAppLog)
    LinearLayout btnRetrieveAppLog;

    private Bundle bundle = null;
    /**
     * Optional host callback, and it can stay null, so every call site checks it first. It
     * receives 1 after either request-mode tap and 0 after the reset row.
     */
    IOnclick iOnclick = null;

    /**
     * Keeps only the latest listener, replacing any earlier one. Taps made before this call are
     * not reported.
     */
    public void addOnClickListener(IOnclick onclickListener) {
        iOnclick = onclickListener;
    }

    /**
     * The bundle is stored as fragment arguments rather than in a field, so it is still there when
     * the framework re-creates the fragment; setupDialog reads it back.
     */
    public static AppSettingBottomSheet newInstance(Bundle bundle) {
        AppSettingBottomSheet appSettingBottomSheet = new AppSettingBottomSheet();
        appSettingBottomSheet.setArguments(bundle);
        return appSettingBottomSheet;
    }

    private void readArguments(Bundle arguments) {
        bundle = arguments;
    }

    /**
     * Dismisses the fragment once its sheet reaches the hidden state. Slide progress is ignored.
     */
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

    IApplicationController iApplicationController;
    IFileController iFileController;

    /**
     * Binding must run before any bound field is touched below, and the fragment must be attached,
     * because getActivity() is dereferenced for the controllers and the session.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_app_setting, null);
        ButterKnife.bind(this, contentView);
        iApplicationController = ((BaseApplication)getActivity().getApplication()).getControllerManager().getApplicationController();
        iFileController = ((BaseApplication)getActivity().getApplication()).getControllerManager().getFileController();
        btnApkSetting.setOnClickListener(onClickApkListener);
        btnAboutApp.setOnClickListener(onClickAboutListener);
        btnActionRequestWifiAndMobileDate.setOnClickListener(requestWifiAndMobileOnClickListener);
        radiobuttonWifiAndMobileData.setOnClickListener(requestWifiAndMobileOnClickListener);
        btnActionRequestNauta.setOnClickListener(requestNautaOnClickListener);
        radiobuttonNauta.setOnClickListener(requestNautaOnClickListener);
        saveAccountNauta.setOnClickListener(saveAccountNautaListener);
        btnTag.setOnClickListener(tagOnClickListener);
        btnOffer.setOnClickListener(offerOnClickListener);
        btnResetAppData.setOnClickListener(resetAppDataOnClickListener);
        btnRetrieveAppLog.setOnClickListener(retrieveAppLogListener);
        layoutNauta.setOnClickListener(nautaListener);
        // Fills the Nauta form from stored values. toEdit is written only when cloudmailing is
        // non-empty, so an empty value leaves toEdit's current text in place.
        Nauta nauta = Utils.getNauta(getContext());
        usernameEdit.setText(nauta.email);
        passwordEdit.setText(nauta.password);
        if (!nauta.cloudmailing.isEmpty())
            toEdit.setText(nauta.cloudmailing);
        emailTokenEdit.setText(nauta.emailtoken);

        Boolean byNauta = Preferences.getBooleanPreference(getContext(), "REQUEST_BY_NAUTA", false);
        // Both Nauta-only rows start hidden and are shown again only when the stored mode is
        // Nauta.
        layoutRetrieveAndDeleteNauta.setVisibility(View.GONE);
        layoutUnreadMessages.setVisibility(View.GONE);

        // The rows are first forced visible, so the session check below alone decides their state.
        // With no session, the Wi-Fi/mobile-data row, the offer row and its divider are all
        // hidden.
        btnActionRequestWifiAndMobileDate.setVisibility(View.VISIBLE);
        btnOffer.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.lineOffer).setVisibility(View.VISIBLE);

        if(((BaseApplication)getActivity().getApplication()).getSession() == null) {
            btnActionRequestWifiAndMobileDate.setVisibility(View.GONE);
            btnOffer.setVisibility(View.GONE);
            contentView.findViewById(R.id.lineOffer).setVisibility(View.GONE);
        }

        // Mirrors the stored mode onto the radio pair and reloads the two Nauta checkbox states
        // from their preferences.
        if (byNauta) {
            radiobuttonNauta.setChecked(true);
            radiobuttonWifiAndMobileData.setChecked(false);
            chbRetrieveAndDeleteNauta.setChecked(Preferences.getBooleanPreference(getContext(), "RETRIEVE_AND_DELETE_NAUTA", false));
            chbUnreadMessages.setChecked(Preferences.getBooleanPreference(getContext(), "UNREAD_MESSAGE", false));

            layoutRetrieveAndDeleteNauta.setVisibility(View.VISIBLE);
            layoutUnreadMessages.setVisibility(View.VISIBLE);
        }

        // The view's tag toggles between 0 and 1. For example, with tag 0 a tap enables toEdit and
        // sets the tag to 1, and the next tap disables it and resets the tag to 0. The tag must
        // already hold an integer value, because it is parsed on every tap.
        btnEditCloudMailing.setOnClickListener(view -> {
            if (Integer.valueOf(view.getTag().toString()) == 0) {
                toEdit.setEnabled(true);
                view.setTag(1);
            } else {
                toEdit.setEnabled(false);
                view.setTag(0);
            }
        });

        // Each tap saves the checkbox state at once, without waiting for the save button.
        chbRetrieveAndDeleteNauta.setOnClickListener(view -> {
            Preferences.saveBooleanPreference(view.getContext(), "RETRIEVE_AND_DELETE_NAUTA", chbRetrieveAndDeleteNauta.isChecked());
        });

        chbUnreadMessages.setOnClickListener(view -> {
            Preferences.saveBooleanPreference(view.getContext(), "UNREAD_MESSAGE", chbUnreadMessages.isChecked());
        });

        btnSecurityPatternLock.setOnClickListener(securityPatternLockOnClickListener);
        // The label shows the unlocked suffix by default and switches to the locked suffix when
        // PATTERN_LOCK is stored as true.
        textSecurityPatternLock.setText(getString(R.string.security_pattern_lock) + " (Desbloqueado)");
        if (Preferences.getBooleanPreference(getContext(), "PATTERN_LOCK", false)) {
            textSecurityPatternLock.setText(getString(R.string.security_pattern_lock) + " (Bloqueado)");
        }

        initUpdateVersion();

        dialog.setContentView(contentView);
    }

    /**
     * Reads the SERVER_SETTING preference as Apk JSON and shows the update label only for a newer
     * version. An empty preference skips the parsing, and malformed JSON is only logged, so the
     * label is left as the layout set it.
     */
    private void initUpdateVersion() {
        String version = BuildConfig.VERSION_NAME;
        String _apk = Preferences.getStringPreference(getContext(), "SERVER_SETTING", "");
        if (!_apk.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<Apk>() {
            }.getType();
            try {
                Apk apk = gson.fromJson(_apk, type);
                String versionNew = apk.version;
                // Versions are compared part by part. For example, "2.0.34" is above "2.0.33", so
                // the label is shown. An equal version keeps it hidden.
                if (Utils.compareVersions(versionNew, version) > 0) {
                    txtUpdateVersion.setText(getString(R.string.avilable) + apk.version);
                    txtUpdateVersion.setVisibility(View.VISIBLE);
                }
            } catch (JsonSyntaxException e) {
                Log.e(AppSettingBottomSheet.class.getName() + " - initUpdateVersion", e.toString());
            }
        }
    }

    /**
     * Opens the APK screen and then closes the sheet.
     */
    private View.OnClickListener onClickApkListener = view -> {
        Intent i = new Intent(view.getContext(), ApkActivity.class);
        startActivity(i);
        dismiss();
    };

    private View.OnClickListener onClickAboutListener = view -> {
        Intent i = new Intent(view.getContext(), AboutActivity.class);
        startActivity(i);
        dismiss();
    };

    /**
     * Selects the Wi-Fi/mobile-data mode, stores REQUEST_BY_NAUTA as false, hides the Nauta-only
     * rows and notifies the host with code 1. The row and its radio button share this listener, so
     * both behave the same.
     */
    private View.OnClickListener requestWifiAndMobileOnClickListener = view -> {
        radiobuttonWifiAndMobileData.setChecked(true);
        radiobuttonNauta.setChecked(false);
        Preferences.saveBooleanPreference(getContext(), "REQUEST_BY_NAUTA", false);

        layoutRetrieveAndDeleteNauta.setVisibility(View.GONE);
        layoutUnreadMessages.setVisibility(View.GONE);

        if (iOnclick != null) iOnclick.onClick(1);
    };
    /**
     * Selects Nauta mode and shows its rows. The checkbox states are reloaded from preferences, so
     * the rows shown again match what was saved.
     */
    private View.OnClickListener requestNautaOnClickListener = view -> {
        radiobuttonWifiAndMobileData.setChecked(false);
        radiobuttonNauta.setChecked(true);
        Preferences.saveBooleanPreference(getContext(), "REQUEST_BY_NAUTA", true);

        layoutRetrieveAndDeleteNauta.setVisibility(View.VISIBLE);
        layoutUnreadMessages.setVisibility(View.VISIBLE);
        chbRetrieveAndDeleteNauta.setChecked(Preferences.getBooleanPreference(getContext(), "RETRIEVE_AND_DELETE_NAUTA", false));
        chbUnreadMessages.setChecked(Preferences.getBooleanPreference(getContext(), "UNREAD_MESSAGE", false));

        if (iOnclick != null) iOnclick.onClick(1);
    };


    /**
     * Expands or collapses the Nauta form and swaps the arrow icon to match its new state.
     */
    private View.OnClickListener nautaListener = view -> {
        if (layoutFrmNauta.getVisibility() == View.GONE) {
            layoutFrmNauta.setVisibility(View.VISIBLE);
            swipeNauta.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            layoutFrmNauta.setVisibility(View.GONE);
            swipeNauta.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }
    };

    /**
     * Checks run in a fixed order: username not empty, password not empty, username is a valid
     * email, toEdit is a valid email, token not empty. The first check that fails stops the save
     * and nothing is stored.
     */
    private View.OnClickListener saveAccountNautaListener = view -> {
        if (Utils.isEmpty(usernameEdit, usernameLabel, getString(R.string.required_field)))
            return;

        if (Utils.isEmpty(passwordEdit, passwordLabel, getString(R.string.required_field)))
            return;

        if (!Utils.isValidEmail(usernameEdit.getText().toString())) {
            usernameLabel.setError(getContext().getResources().getString(R.string.invalid_email));
            usernameLabel.requestFocus();
            return;
        }

        if (!Utils.isValidEmail(toEdit.getText().toString())) {
            toLabel.setError(getContext().getResources().getString(R.string.invalid_email));
            toLabel.requestFocus();
            return;
        }

        if (Utils.isEmpty(emailTokenEdit, emailTokenLabel, getString(R.string.required_field)))
            return;

        // Stores all four fields together with the retrieve-and-delete checkbox state, then
        // collapses the form and closes the sheet.
        Utils.setNauta(getContext(), usernameEdit.getText().toString(), passwordEdit.getText().toString(),
                toEdit.getText().toString(), emailTokenEdit.getText().toString(), chbRetrieveAndDeleteNauta.isChecked());

        layoutFrmNauta.setVisibility(View.GONE);
        swipeNauta.setImageResource(R.drawable.ic_expand_more_black_24dp);
        dismiss();
    };

    /**
     * Unlike the APK and About rows, this one dismisses the sheet before starting its activity.
     */
    private View.OnClickListener tagOnClickListener = view -> {
        dismiss();
        Intent i = new Intent(view.getContext(), TagActivity.class);
        startActivity(i);
    };


    /**
     * Starts OfferService from the host activity and leaves the sheet open.
     */
    private View.OnClickListener offerOnClickListener = view -> {
        Intent i = new Intent(view.getContext(), OfferService.class);
        getActivity().startService(i);
    };

    /**
     * Only closes the sheet and passes code 0 to the host; no data is reset here.
     */
    private View.OnClickListener resetAppDataOnClickListener = view -> {
        dismiss();
        if (iOnclick != null) iOnclick.onClick(0);
    };

    /**
     * When the lock is on, it is turned off at once: the flag is cleared, the stored pattern is
     * removed, and the label and a toast are updated. Otherwise the pattern screen is started, and
     * the state changes only in onActivityResult.
     */
    private View.OnClickListener securityPatternLockOnClickListener = view -> {
        if (Preferences.getBooleanPreference(view.getContext(), "PATTERN_LOCK", false)) {
            Preferences.saveBooleanPreference(view.getContext(), "PATTERN_LOCK", false);
            PatternLockUtils.clearPattern(view.getContext());
            textSecurityPatternLock.setText(getString(R.string.security_pattern_lock) + " (Desbloqueado)");
            Toast.makeText(view.getContext(), "Patrón desbloqueado", Toast.LENGTH_SHORT).show();
        } else {
            Intent ii = new Intent(view.getContext(), SetPatternActivity.class);
            startActivityForResult(ii, 111);
        }

    };

    private View.OnClickListener retrieveAppLogListener = view -> {
        Intent ii = new Intent(view.getContext(), RetrieveAppLogActivity.class);
        getActivity().startActivity(ii);
        dismiss();
    };

    /**
     * Handles only request code 111. RESULT_OK turns the lock on, and any other result, such as a
     * cancel, stores PATTERN_LOCK as false and shows the unlocked label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                Preferences.saveBooleanPreference(getContext(), "PATTERN_LOCK", true);
                textSecurityPatternLock.setText(getString(R.string.security_pattern_lock) + " (Bloqueado)");
            } else {
                Preferences.saveBooleanPreference(getContext(), "PATTERN_LOCK", false);
                textSecurityPatternLock.setText(getString(R.string.security_pattern_lock) + " (Desbloqueado)");
            }
        }
    }
}
