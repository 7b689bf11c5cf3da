/*
 * Lets a signed-in user change their password, extending a base change-password screen that
 * supplies the presenter, the minimum length and the progress dialog. onClick checks the three
 * fields locally, marking each bad field with a red border, error hint style and error text, and
 * calls the presenter only when all checks pass. The presenter then answers through
 * onChangedPassword or onFailure. An InputTextWatcher on each field undoes that error styling as
 * soon as the user edits a field that shows an error.
 */
package com.prinevel.thun.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.uikit.widget.StellarEditText;

import app.common.core.util.AlertUtils;
import app.sdk.CoreSdk;
import app.util.ViewUtils;

import it.thun.app.THUN.R;

public class ChangePasswordActivity extends app.changepassword.ChangePasswordActivity
{
	private TextInputLayout mCurrentTextInputLayout;

	private TextInputLayout mNewTextInputLayout;

	private TextInputLayout mConfirmTextInputLayout;

	private StellarEditText mCurrentEditText;

	private StellarEditText mNewEditText;

	private StellarEditText mConfirmEditText;

	@Override
	public int getScreenName()
	{
		return R.string.screen_reset_password;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		this.mCurrentEditText = ViewUtils.findView( this, R.id.edit_text_current_password );
		this.mNewEditText = ViewUtils.findView( this, R.id.edit_text_new_password );
		this.mConfirmEditText = ViewUtils.findView( this, R.id.edit_text_confirm );

		this.mCurrentTextInputLayout = ViewUtils.findView( this, R.id.change_password_current_text_input_layout );
		this.mNewTextInputLayout = ViewUtils.findView( this, R.id.change_password_new_text_input_layout );
		this.mConfirmTextInputLayout = ViewUtils.findView( this, R.id.change_password_confirm_text_input_layout );

		// Each field gets its own watcher, so editing one field clears only that field's error
		// styling.
		this.mCurrentEditText.addTextChangedListener( new InputTextWatcher( this, this.mCurrentEditText, this.mCurrentTextInputLayout ) );
		this.mNewEditText.addTextChangedListener( new InputTextWatcher( this, this.mNewEditText, this.mNewTextInputLayout ) );
		this.mConfirmEditText.addTextChangedListener( new InputTextWatcher( this, this.mConfirmEditText, this.mConfirmTextInputLayout ) );

		// toolbar
		Toolbar toolbar = ViewUtils.findView( this, R.id.toolbar );
		if ( toolbar != null )
		{
			this.setSupportActionBar( toolbar );

			if ( this.getSupportActionBar() != null )
			{
				this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );
				this.getSupportActionBar().setDisplayShowTitleEnabled( false );
			}
		}

		// Looked up again by id outside the null check above, into the custom title view that
		// takes the place of the hidden toolbar title.
		TextView mTextview = ( TextView ) this.findViewById( R.id.toolbar ).findViewById( R.id.toolbar_title );
		mTextview.setText( this.getTitle() );
	}

	/**
	 * Turns the show-password eye icon off while a field is in error and back on when the error is
	 * cleared.
	 */
	private void setPasswordVisibilityToggleEnabled( TextInputLayout textInputLayout, boolean enabled )
	{
		textInputLayout.setPasswordVisibilityToggleEnabled( enabled );
		textInputLayout.setPasswordVisibilityToggleEnabled( enabled );
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.button_submit )
		{
			final String currentPassword = this.mCurrentEditText.getText().toString();
			final String newPassword = this.mNewEditText.getText().toString();
			final String confirmPassword = this.mConfirmEditText.getText().toString();

			// Every empty or too-short field is flagged before the send decision, so all problems
			// show at once.
			boolean errorFound = false;

			if ( TextUtils.isEmpty( currentPassword ) )
			{
				setPasswordVisibilityToggleEnabled( mCurrentTextInputLayout, false );
				mCurrentTextInputLayout.setHintTextAppearance( R.style.LoginInputErrorAppearance );
				mCurrentTextInputLayout.setBackground( getResources().getDrawable( R.drawable.bg_red_border ) );
				mCurrentEditText.setError( getString( R.string.error_field_required ) );
				errorFound = true;
			}

			if ( TextUtils.isEmpty( newPassword ) )
			{
				setPasswordVisibilityToggleEnabled( mNewTextInputLayout, false );
				mNewTextInputLayout.setHintTextAppearance( R.style.LoginInputErrorAppearance );
				mNewTextInputLayout.setBackground( getResources().getDrawable( R.drawable.bg_red_border ) );
				mNewEditText.setError( getString( R.string.error_field_required ) );
				errorFound = true;
			}

			if ( TextUtils.isEmpty( confirmPassword ) )
			{
				setPasswordVisibilityToggleEnabled( mConfirmTextInputLayout, false );
				mConfirmTextInputLayout.setHintTextAppearance( R.style.LoginInputErrorAppearance );
				mConfirmTextInputLayout.setBackground( getResources().getDrawable( R.drawable.bg_red_border ) );
				mConfirmEditText.setError( getString( R.string.error_field_required ) );
				errorFound = true;
			}

			// A minimum of zero or less disables the length check. With a minimum of 8, a new
			// password of "abc12" fails here even though the field is not empty.
			if ( this.mMinimumCharacters > 0 && newPassword.length() < this.mMinimumCharacters )
			{
				setPasswordVisibilityToggleEnabled( mNewTextInputLayout, false );
				mNewTextInputLayout.setHintTextAppearance( R.style.LoginInputErrorAppearance );
				mNewTextInputLayout.setBackground( getResources().getDrawable( R.drawable.bg_red_border ) );
				mNewEditText.setError( getString( R.string.error_password_length ) );
				errorFound = true;
			}

			// The request is sent only when the two new entries match and no field was flagged. A
			// mismatch is flagged even when other errors exist: new "abc" and confirm "abd" with a
			// minimum of 6 first get the length error, then the mismatch branch replaces it with
			// the confirm error on both fields. Matching entries with other errors send nothing
			// and add no further message.
			if ( newPassword.equals( confirmPassword ) && !errorFound )
			{
				this.showProgressDialog( true );
				this.getPresenter().changePassword( currentPassword, newPassword, confirmPassword );
			}
			else if ( !newPassword.equals( confirmPassword ) )
			{
				setPasswordVisibilityToggleEnabled( mNewTextInputLayout, false );
				setPasswordVisibilityToggleEnabled( mConfirmTextInputLayout, false );

				mNewTextInputLayout.setHintTextAppearance( R.style.LoginInputErrorAppearance );
				mNewTextInputLayout.setBackground( getResources().getDrawable( R.drawable.bg_red_border ) );
				mConfirmTextInputLayout.setHintTextAppearance( R.style.LoginInputErrorAppearance );
				mConfirmTextInputLayout.setBackground( getResources().getDrawable( R.drawable.bg_red_border ) );

				this.mNewEditText.setError( getString( R.string.confirm_error ) );
				this.mConfirmEditText.setError( getString( R.string.confirm_error ) );
			}
		}
	}

	@Override
	public void onChangedPassword()
	{
		this.isSuccessful = true;
		// The progress dialog shown in onClick is closed before the result alert appears.
		this.showProgressDialog( false );
		AlertUtils.showAlert( this, null, this.getString( R.string.change_message ),
				this.getString( R.string.ok ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( final DialogInterface dialog, final int which )
					{
						hideKeyboard();
						// A reset forced at login ends at home, with the flag cleared.
						if ( CoreSdk.shouldResetPassword() )
						{
							CoreSdk.setResetPassword( false );
							// The home screen is reached through an action string built from the
							// package_name resource plus ".HOME".
							startActivity( new Intent( getString( R.string.package_name ) + ".HOME" ) );
						}
						// The screen closes after OK in either case.
						ChangePasswordActivity.this.finish();
					}
				}, false );
	}

	private void hideKeyboard()
	{
		final InputMethodManager inputMethodManager = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
		inputMethodManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
	}

	@Override
	public void onFailure( final String error )
	{
		// The presenter's error text is shown as it is; the fields keep their input so the user
		// can retry.
		this.showProgressDialog( false );
		AlertUtils.showAlert( this, null, error, this.getString( R.string.ok ),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( final DialogInterface dialog, final int which )
					{
						// do nothing
					}
				}, false );
	}

	/**
	 * Clears the error look of one field on its next edit; it acts only while that field has error
	 * text, so normal typing leaves the layout alone.
	 */
	private class InputTextWatcher implements TextWatcher
	{
		private TextInputLayout mInputLayout;

		private StellarEditText mEditText;

		private Context mContext;

		private InputTextWatcher( Context context, StellarEditText editText, TextInputLayout inputLayout )
		{
			this.mContext = context;
			this.mInputLayout = inputLayout;
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after )
		{

		}

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count )
		{

		}

		@Override
		public void afterTextChanged( Editable s )
		{
			// Restores the gray border, the selected hint style and the eye icon, then clears the
			// error, so later edits skip this block.
			if ( this.mInputLayout != null && this.mEditText != null && !TextUtils.isEmpty( this.mEditText.getError() ) )
			{
				setPasswordVisibilityToggleEnabled( mInputLayout, true );
				mInputLayout.setHintTextAppearance( R.style.LoginInputSelectedAppearance );
				mInputLayout.setBackground( mContext.getResources()
						.getDrawable( R.drawable.bg_gray_border ) );

				this.mEditText.setError( null );
			}
		}
	}
}
