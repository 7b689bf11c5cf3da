/*
 * Hides the base content page's built-in toolbar title and shows the intent's content_page_title
 * extra in the custom title view instead; a missing extra leaves that view empty.
 */
package com.prinevel.thun.auth;

import android.os.Bundle;
import android.widget.TextView;

import it.thun.app.THUN.R;

public class ContentPageActivity extends com.prinevel.content.ui.ContentPageActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		this.getSupportActionBar().setDisplayShowTitleEnabled( false );
		TextView mTextview = ( TextView ) this.findViewById( R.id.toolbar ).findViewById( R.id.toolbar_title );
		mTextview.setText( getIntent().getStringExtra( "content_page_title" ) );
	}
}
