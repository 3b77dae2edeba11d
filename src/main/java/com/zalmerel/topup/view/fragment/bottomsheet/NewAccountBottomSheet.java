/*
 * Bottom sheet form that either creates a new account or edits an existing sub-account. The mode
 * depends on whether the arguments bundle holds a "childrenId" key. setupDialog inflates the
 * layout, binds the views, takes both controllers from the application's controller manager and
 * wires the buttons; a delayed initView then switches the form to edit mode and pre-fills it when
 * needed. Pressing the main button runs one of two validators, each of which stops at the first
 * bad field, then builds an UpdateAccount or NewAccount from the fields and sends it with a
 * session token through the application controller. On success, or when the sheet is swiped
 * hidden, the IRefresh listener is told to refresh before the sheet closes.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.domain.NewAccount;
import com.zalmerel.topup.persistence.domain.UpdateAccount;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.widget.ProgressBarDialog;

public class NewAccountBottomSheet extends BottomSheetDialogFragment
{

	public static final String TAG = "NewAccountBottomSheet";
	public static final String ACTION = "ACTION";

	@BindView(R.id.btnAddAccount)
	Button btnAddAccount;

	@BindView(R.id.nameEdit)
	EditText nameEdit;
	@BindView(R.id.nameEditError)
	TextView nameEditError;
	@BindView(R.id.ciEdit)
	EditText ciEdit;
	@BindView(R.id.ciEditError)
	TextView ciEditError;
	@BindView(R.id.phoneEdit)
	EditText phoneEdit;
	@BindView(R.id.phoneEditError)
	TextView phoneEditError;
	@BindView(R.id.addressEdit)
	EditText addressEdit;
	@BindView(R.id.addressEditError)
	TextView addressEditError;

	@BindView(R.id.emailEdit)
	EditText emailEdit;
	@BindView(R.id.emailEditError)
	TextView emailEditError;
	@BindView(R.id.emailConfirmEdit)
	EditText emailConfirmEdit;
	@BindView(R.id.emailConfirmEditError)
	TextView emailConfirmEditError;
	@BindView(R.id.passwordEdit)
	EditText passwordEdit;
	@BindView(R.id.passwordEditError)
	TextView passwordEditError;
	@BindView(R.id.passwordConfirmEdit)
	EditText passwordConfirmEdit;
	@BindView(R.id.passwordConfirmEditError)
	TextView passwordConfirmEditError;
	@BindView(R.id.initialCreditEdit)
	EditText initialCreditEdit;
	@BindView(R.id.nickNameEdit)
	EditText nickNameEdit;
	@BindView(R.id.emailTokenEdit)
	EditText emailTokenEdit;

	@BindView(R.id.btnShowPasswordText)
	RelativeLayout btnShowPasswordText;
	@BindView(R.id.btnShowPasswordConfirmText)
	RelativeLayout btnShowPasswordConfirmText;
	@BindView(R.id.creationChild)
	CheckBox creationChild;

	@BindView(R.id.formEmailToken)
	LinearLayout formEmailToken;
	@BindView(R.id.formCredit)
	LinearLayout formCredit;
	@BindView(R.id.formPasswordConfirm)
	LinearLayout formPasswordConfirm;
	@BindView(R.id.formPassword)
	LinearLayout formPassword;
	@BindView(R.id.formEmail)
	LinearLayout formEmail;

	@BindView(R.id.titleForm)
	TextView titleForm;

	/**
	 * Optional listener set by addRefreshListener. It is null-checked before every use, so the
	 * sheet also works without one.
	 */
	IRefresh callback;

	/**
	 * Copy of the fragment arguments, set in setupDialog. initView and the click listener both
	 * read "childrenId" from it to choose edit or create mode.
	 */
	private Bundle bundle = null;
	/**
	 * Reacts only to STATE_HIDDEN: it notifies the refresh listener, then dismisses the fragment.
	 * Slide events are ignored.
	 */
	private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback()
	{
		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset)
		{
		}
		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState)
		{
			if (newState == BottomSheetBehavior.STATE_HIDDEN)
			{
				if(callback != null)
				{
					callback.refresh();
				}

				dismiss();
			}
		}
	};

	/**
	 * Taken from BaseApplication in setupDialog. The application controller loads the child in
	 * initView and sends both kinds of request.
	 */
	IApplicationController iApplicationController;
	IFileController iFileController;
	/**
	 * Created lazily by showProgressBar and set back to null by dismissProgressBar, so each
	 * request builds a fresh dialog.
	 */
	private ProgressBarDialog progressDialog = null;

	public void addRefreshListener(IRefresh iRefresh)
	{
		callback = iRefresh;
	}

	/**
	 * Stores the bundle as the fragment arguments. Pass "childrenId" to open the sheet in edit
	 * mode, or leave it out to create an account.
	 */
	public static NewAccountBottomSheet newInstance(Bundle bundle)
	{
		NewAccountBottomSheet fragment = new NewAccountBottomSheet();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void readArguments(Bundle arguments)
	{
		bundle = arguments;
	}

	@Override
	public void setupDialog(final Dialog dialog, int style)
	{
		super.setupDialog(dialog, style);

		readArguments(getArguments());

		// Inflated with no parent because it becomes the dialog's content view at the end of this
		// method. ButterKnife binds its views before any listener below uses a field.
		final View contentView = View.inflate(getContext(), R.layout.bottom_sheet_new_account, null);
		ButterKnife.bind(this, contentView);
		iApplicationController = ((BaseApplication)getActivity().getApplication()).getControllerManager().getApplicationController();
		iFileController = ((BaseApplication)getActivity().getApplication()).getControllerManager().getFileController();

		btnAddAccount.setOnClickListener(newAccountOnClickListener);
		// The view's tag holds the visibility state: 0 means masked and 1 means shown. The tag
		// must already hold a number before the first tap, because Integer.valueOf parses its
		// string form. Each tap flips the input type and swaps the icon in the layout's first
		// child, which must be an ImageView.
		btnShowPasswordText.setOnClickListener(v ->
		{
			if(Integer.valueOf(v.getTag().toString()) == 0)
			{
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				v.setTag(1);
				ImageView img = (ImageView) ((RelativeLayout) v).getChildAt(0);
				img.setImageResource(R.drawable.ic_visibility_black_24dp);
			}
			else
			{
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				v.setTag(0);
				ImageView img = (ImageView) ((RelativeLayout) v).getChildAt(0);
				img.setImageResource(R.drawable.ic_visibility_off_black_24dp);
			}

		});
		// Same tag-driven toggle as above, applied to the confirmation password field.
		btnShowPasswordConfirmText.setOnClickListener(v ->
		{
			if(Integer.valueOf(v.getTag().toString()) == 0)
			{
				passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				v.setTag(1);
				ImageView img = (ImageView) ((RelativeLayout) v).getChildAt(0);
				img.setImageResource(R.drawable.ic_visibility_black_24dp);
			}
			else
			{
				passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				v.setTag(0);
				ImageView img = (ImageView) ((RelativeLayout) v).getChildAt(0);
				img.setImageResource(R.drawable.ic_visibility_off_black_24dp);
			}

		});

		// Posted to this thread's looper, so initView runs about 100 ms after setupDialog returns,
		// once the content view below has been set.
		new Handler().postDelayed(() ->
		{
			initView();
		}, 100);

		/* Configura el contectView para utilizar el swipe del bottom sheet */
		dialog.setContentView(contentView);
	}

	/**
	 * In edit mode, hides the checkbox and the token, credit, password and email sections, fills
	 * the remaining fields from the stored child, and relabels the title and button. Without
	 * "childrenId" the create layout stays as inflated. emailEdit is still filled because the
	 * update request sends it and OnValidateUpdateForm requires it to be a valid address.
	 */
	private void initView()
	{
		if(bundle.containsKey("childrenId"))
		{
			EChildren child = iApplicationController.getChild(bundle.getString("childrenId"));

			creationChild.setVisibility(View.GONE);
			formEmailToken.setVisibility(View.GONE);
			formCredit.setVisibility(View.GONE);
			formPasswordConfirm.setVisibility(View.GONE);
			formPassword.setVisibility(View.GONE);
			formEmail.setVisibility(View.GONE);

			nameEdit.setText(child.getFullName());
			ciEdit.setText(child.getCi());
			phoneEdit.setText(child.getPhoneNumber());
			addressEdit.setText(child.getAddress());
			nickNameEdit.setText(child.getNickName());

			btnAddAccount.setText("Actualizar");

			titleForm.setText("Actualizar subcuenta");

			emailEdit.setText(child.getEmail());
		}
	}

	/**
	 * The mode is chosen on each click from the same "childrenId" key that initView used, so the
	 * button always matches the layout shown.
	 */
	private View.OnClickListener newAccountOnClickListener = v ->
	{
		if(bundle.containsKey("childrenId"))
		{
			OnUpdateAccount();
		}
		else
		{
			OnInsertNewAccount();
		}
	};

	/**
	 * Reuses an existing dialog if there is one, and makes it non-cancelable so it can't be
	 * dismissed while a request runs. After show() it sizes the window through defaultDialogSize.
	 */
	private void showProgressBar(String text)
	{
		if(progressDialog == null)
		{
			progressDialog = new ProgressBarDialog(getContext());
		}

		progressDialog.setProgressTitle(text);
		progressDialog.setCancelable(false);
		progressDialog.show();
		defaultDialogSize();
	}
	/**
	 * When no dialog exists it only clears the field. The field is always reset, so the next
	 * showProgressBar builds a new dialog.
	 */
	protected void dismissProgressBar()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();

		}
		progressDialog = null;
	}

	/**
	 * Returns without a message when validation fails, since the validator has already shown the
	 * error. The token is built from the session's token and token type. The service callback
	 * closes the progress dialog in both outcomes. Only success refreshes the listener and closes
	 * the sheet; failure keeps the form open with a toast so the user can try again.
	 */
	private void OnUpdateAccount()
	{
		if(!OnValidateUpdateForm())
		{
			return;
		}

		showProgressBar(getString(R.string.update_account));

		String token = Utils.createToken(((BaseApplication)getActivity().getApplication()).getSession().getToken(), ((BaseApplication)getActivity().getApplication()).getSession().getTokenType());

		UpdateAccount data = new UpdateAccount();

		// The Id comes from the bundle, not from a field, so the update targets the child that
		// opened the sheet.
		data.Id = bundle.getString("childrenId");
		data.NickName = nickNameEdit.getText().toString();
		data.FullName = nameEdit.getText().toString();
		data.Address = addressEdit.getText().toString();
		data.IdentityCard = ciEdit.getText().toString();
		data.PhoneNumber = phoneEdit.getText().toString();
		data.Email = emailEdit.getText().toString();

		iApplicationController.updateAccountService(
				(success, result) -> {

					dismissProgressBar();

					if(success)
					{
						if(callback != null)
						{
							callback.refresh();
						}
						dismiss();
					}
					else
					{
						Toast.makeText(getContext(), "No se puedo actualizar. Vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
					}
				},
				token,
				data);
	}

	/**
	 * Clears the error icon and message of every field it checks, then checks them in form order
	 * and returns false at the first failure, so only one error shows at a time. Example: name
	 * "Ana" with a 10-character CI fails the CI length check, and the phone is never checked.
	 */
	private boolean OnValidateUpdateForm()
	{
		nameEdit.setCompoundDrawables(null, null, null, null);
		nameEditError.setVisibility(View.GONE);
		ciEdit.setCompoundDrawables(null, null, null, null);
		ciEditError.setVisibility(View.GONE);
		phoneEdit.setCompoundDrawables(null, null, null, null);
		phoneEditError.setVisibility(View.GONE);
		addressEdit.setCompoundDrawables(null, null, null, null);
		addressEditError.setVisibility(View.GONE);
		emailEdit.setCompoundDrawables(null, null, null, null);
		emailEditError.setVisibility(View.GONE);

		if(emptyField(nameEdit, nameEditError, 0))
		{
			return false;
		}
		if(emptyField(ciEdit, ciEditError, 0))
		{
			return false;
		}
		// isInvalidCI returns true when the check fails, like the other checks here; true stops
		// validation.
		if(isInvalidCI(ciEdit, ciEditError))
		{
			return false;
		}
		if(emptyField(phoneEdit, phoneEditError, 0))
		{
			return false;
		}
		if(isInvalidCel(phoneEdit, phoneEditError))
		{
			return false;
		}
		if(emptyField(addressEdit, addressEditError, 0))
		{
			return false;
		}
		if(emptyField(emailEdit, emailEditError, 0))
		{
			return false;
		}

		if(isInvalidEMail(emailEdit, emailEditError))
		{
			return false;
		}

		return true;
	}

	/**
	 * Same flow as OnUpdateAccount, but sends a NewAccount that also carries both passwords, the
	 * optional credit, the checkbox state and the email token.
	 */
	private void OnInsertNewAccount()
	{
		if(!OnValidateForm())
		{
			return;
		}

		showProgressBar(getString(R.string.create_account));

		String token = Utils.createToken(((BaseApplication)getActivity().getApplication()).getSession().getToken(), ((BaseApplication)getActivity().getApplication()).getSession().getTokenType());

		NewAccount data = new NewAccount();

		data.FullName = nameEdit.getText().toString();
		data.IdentityCard = ciEdit.getText().toString();
		data.PhoneNumber = phoneEdit.getText().toString();
		data.Address = addressEdit.getText().toString();
		data.Email = emailEdit.getText().toString();
		data.Password = passwordEdit.getText().toString();
		data.ConfirmPassword = passwordConfirmEdit.getText().toString();
		// A blank credit field, or a lone point, leaves InitialCredit unset instead of sending zero.
		if(!initialCreditEdit.getText().toString().replace(".", "").isEmpty())
		{
			// Parses the raw text with its point, so "12.5" sends 12.5 as the initial credit.
			data.InitialCredit = Double.valueOf(initialCreditEdit.getText().toString());
		}
		data.NickName = nickNameEdit.getText().toString();
		// Takes the checkbox state; the checkbox is only visible in create mode.
		data.Sterile = creationChild.isChecked();
		data.SecretToken = emailTokenEdit.getText().toString();
		data.Enable = Utils.USER_STATUS_ENABLE;
		iApplicationController.newAccountService(
				(success, result) -> {

					dismissProgressBar();
					if(success)
					{
						if(callback != null)
						{
							callback.refresh();
						}
						dismiss();
					}
					else
					{
						Toast.makeText(getContext(), "No se puedo registrar. Vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
					}
				},
				token,
				data);
	}

	/**
	 * Checks the create form in order: presence and format for name, CI, phone, address and both
	 * emails; then that the emails match; then that both passwords are filled and equal. Password
	 * checks pass drawable 1 so their error icon goes on the left side.
	 */
	private boolean OnValidateForm()
	{
		nameEdit.setCompoundDrawables(null, null, null, null);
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

		if(emptyField(nameEdit, nameEditError, 0))
		{
			return false;
		}
		if(emptyField(ciEdit, ciEditError, 0))
		{
			return false;
		}
		if(isInvalidCI(ciEdit, ciEditError))
		{
			return false;
		}
		if(emptyField(phoneEdit, phoneEditError, 0))
		{
			return false;
		}
		if(isInvalidCel(phoneEdit, phoneEditError))
		{
			return false;
		}
		if(emptyField(addressEdit, addressEditError, 0))
		{
			return false;
		}
		if(emptyField(emailEdit, emailEditError, 0))
		{
			return false;
		}

		if(isInvalidEMail(emailEdit, emailEditError))
		{
			return false;
		}

		if(emptyField(emailConfirmEdit, emailConfirmEditError, 0))
		{
			return false;
		}

		if(isInvalidEMail(emailConfirmEdit, emailConfirmEditError))
		{
			return false;
		}

		if(isDifferent(emailEdit, emailConfirmEdit, emailEditError, emailConfirmEditError, "Correo electrónico diferente.",0))
		{
			return false;
		}

		if(emptyField(passwordEdit, passwordEditError, 1))
		{
			return false;
		}

		if(emptyField(passwordConfirmEdit, passwordConfirmEditError, 1))
		{
			return false;
		}

		if(isDifferent(passwordEdit, passwordConfirmEdit, passwordEditError, passwordConfirmEditError, "Contraseña diferente.", 1))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns true when the field is empty, after flagging it. With drawable 1 the error icon goes
	 * on the left, and with any other value on the right. The message is shown in the error view
	 * and as a toast. Whitespace counts as content, so " " passes.
	 */
	private Boolean emptyField(EditText edit, TextView error, int drawable)
	{
		if(edit.getText().toString().isEmpty())
		{
			edit.setCompoundDrawablesWithIntrinsicBounds(drawable == 1 ? R.drawable.ic_error_black_24dp: 0,0
					,drawable == 1 ? 0: R.drawable.ic_error_black_24dp,0);
			edit.setFocusable(true);
			String message = "El campo está vacio.";
			error.setText(message);
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			error.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}

	/**
	 * The format rule lives in Utils.isValidEmail. A true result means the address is invalid; the
	 * field then gets the right-side icon and the invalid_email text.
	 */
	private Boolean isInvalidEMail(EditText edit, TextView error)
	{
		if(!Utils.isValidEmail(edit.getText().toString()))
		{
			edit.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_error_black_24dp,0);
			edit.setFocusable(true);
			String message = getString(R.string.invalid_email);
			error.setText(message);
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			error.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}

	private Boolean isDifferent(EditText editOne, EditText editTwo, TextView errorOne, TextView errorTwo, String messageError, int drawable)
	{
		if(!editOne.getText().toString().equals(editTwo.getText().toString()))
		{
			editOne.setCompoundDrawablesWithIntrinsicBounds(drawable == 1 ? R.drawable.ic_error_black_24dp: 0, 0,
					drawable == 0 ? R.drawable.ic_error_black_24dp: 0, 0);
			editOne.setFocusable(true);
			errorOne.setText(messageError);
			Toast.makeText(getContext(), messageError, Toast.LENGTH_SHORT).show();
			errorOne.setVisibility(View.VISIBLE);

			editTwo.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_error_black_24dp,0);
			errorTwo.setText(messageError);
			errorTwo.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}

	/**
	 * Checks only the length. Any 11 characters pass, digits or not: "12345678901" passes and
	 * "1234567890" fails.
	 */
	private Boolean isInvalidCI(EditText edit, TextView error)
	{
		if(edit.getText().length() != 11)
		{
			edit.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_error_black_24dp,0);
			edit.setFocusable(true);
			String message = "Carnet de identidad inválido";
			error.setText(message);
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			error.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}

	/**
	 * Checks only the length: a phone number passes with exactly 8 characters of any kind.
	 */
	private Boolean isInvalidCel(EditText edit, TextView error)
	{
		if(edit.getText().length() != 8)
		{
			edit.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_error_black_24dp,0);
			edit.setFocusable(true);
			String message = "Teléfono inválido";
			error.setText(message);
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			error.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}

	/**
	 * Sizes the progress dialog to 95% of the activity's visible width and 20% of its visible
	 * height. For example, a 1080×1920 frame gives 1026×384. It reads progressDialog, so it must
	 * run after showProgressBar has created the dialog.
	 */
	private void defaultDialogSize()
	{
		Rect displayRectangle = new Rect();
		Window window = getActivity().getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		progressDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.95f), (int) (displayRectangle.height() * 0.2f));
	}
}
