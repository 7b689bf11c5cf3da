/*
 * Shows the assistance screen: a toolbar with a back arrow and the activity title in a custom
 * title view, a button that opens the phone dialer on the customer service number, and three lines
 * giving the app build, device model and OS release. Each info line goes through setLabelAndValue,
 * which styles only the label part.
 */
package com.prinevel.thun.assistance;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;


public class AssistanceActivity extends BaseShakeActivity
{
	@Override
	public int getScreenName()
	{
		return R.string.screen_assistance;
	}

	/**
	 * Builds "label value" with bold, resized text on the label only; SPAN_EXCLUSIVE_EXCLUSIVE
	 * keeps both spans from spreading onto the appended space and value. For label "Model:" and
	 * value "Pixel", the text is "Model: Pixel" with just its first 6 characters styled.
	 */
	private void setLabelAndValue( TextView textView, String label, String value )
	{
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

		SpannableString spannableLabel = new SpannableString( label );
		spannableLabel.setSpan( new StyleSpan( Typeface.BOLD ), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		spannableLabel.setSpan( new AbsoluteSizeSpan(
				getResources().getDimensionPixelSize( R.dimen.about_label_text_size ) ), 0, label.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		stringBuilder.append( spannableLabel );

		stringBuilder.append( " " );

		stringBuilder.append( value );

		textView.setText( stringBuilder, TextView.BufferType.SPANNABLE );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_assistance );

		// toolbar
		Toolbar toolbar = ( Toolbar ) this.findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		// title
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The built-in toolbar title is hidden just above, so the activity title is written into
		// the layout's own title view instead.
		TextView mTextview = ( TextView ) this.findViewById( R.id.toolbar ).findViewById( R.id.toolbar_title );
		mTextview.setText( this.getTitle() );

		// clicks
		this.findViewById( R.id.call_button_container ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Spaces are stripped so the tel URI holds the bare number; ACTION_DIAL only fills
				// in the dialer and leaves placing the call to the user.
				String customerServiceNumber = AssistanceActivity.this.getResources().getString( R.string.customer_service_number ).replaceAll( " ", "" );

				Intent dial = new Intent( Intent.ACTION_DIAL, Uri.fromParts( "tel", customerServiceNumber, null ) );
				AssistanceActivity.this.startActivity( dial );
			}
		} );

		// about information
		setLabelAndValue( ( TextView ) this.findViewById( R.id.build_number_text_view ),
				this.getString( R.string.about_build_number ), "THUN 1.9.0.108" );
		setLabelAndValue( ( TextView ) this.findViewById( R.id.device_model_text_view ),
				this.getString( R.string.about_device_model ), Build.MODEL );
		setLabelAndValue( ( TextView ) this.findViewById( R.id.os_version_text_view ),
				this.getString( R.string.about_os_version ), Build.VERSION.RELEASE );

		// clouds
		View last_cloud = findViewById( R.id.last_cloud );
		View first_cloud = findViewById( R.id.first_cloud );
		last_cloud.setVisibility( View.VISIBLE );
		first_cloud.setVisibility( View.INVISIBLE );
	}
}
