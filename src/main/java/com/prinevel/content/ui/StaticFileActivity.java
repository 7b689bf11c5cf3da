/*
 * Hosts a StaticFileFragment under a toolbar. The static starters build an implicit intent with
 * the STATIC_FILE action and static_file_* extras, and onCreate copies those extras into the
 * fragment's arguments. The screen name is a static field that getScreenName sets to the generic
 * content-page screen the first time it is read while still 0. Nothing else in this class assigns
 * it.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.ActionIntents;
import app.shake.BaseShakeActivity;

public class StaticFileActivity extends BaseShakeActivity {
  /**
   * Static, so the value is shared by all instances. It starts at 0 until getScreenName fills in
   * the default.
   */
  private static int screenName;

  public static void startStaticFile(Context context, String title, String staticFileUrl, boolean openUrlExternally) {
    // Convenience form of the starter with zoom turned off.
    startStaticFileWithZoom(context, title, staticFileUrl, openUrlExternally, false);
  }

  public static void startStaticFileWithZoom(Context context, String title, String staticFileUrl, boolean openUrlExternally, boolean allowZoom) {
    Intent intent = new Intent();
    intent.putExtra("static_file_title", title);
    // The "name" extra carries the URL passed in by the caller.
    intent.putExtra("static_file_name", staticFileUrl);
    intent.putExtra("static_file_open_url_externally", openUrlExternally);
    intent.putExtra("static_file_allow_zoom", allowZoom);
    intent.setAction(ActionIntents.STATIC_FILE.getAction(context));
    context.startActivity(intent);
  }

  @Override
  public AssetManager getAssets() {
    return getResources().getAssets();
  }

  /**
   * Factory hook: a subclass can return a specialised fragment, and onCreate installs it.
   */
  protected StaticFileFragment createFragment() {
    return new StaticFileFragment();
  }

  @Override
  public int getScreenName() {
    if (screenName == 0)
      screenName = R.string.screen_content_page;
    return screenName;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.stellar_activity_static_file);

    // Initialize toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    Fragment fragment = createFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // Retrieve the static file name and title from the extras
    if (getIntent() != null) {
      Bundle args = new Bundle();
      // Missing extras fall back to empty strings and false. The title is forwarded to the
      // fragment and is not set on the action bar here.
      args.putString("static_file_title", getIntent().getExtras().getString("static_file_title", ""));
      args.putString("static_file_name", getIntent().getExtras().getString("static_file_name", ""));
      args.putBoolean("static_file_open_url_externally", getIntent().getExtras().getBoolean("static_file_open_url_externally", false));
      args.putBoolean("static_file_allow_zoom", getIntent().getExtras().getBoolean("static_file_allow_zoom", false));
      fragment.setArguments(args);
    }

    transaction.replace(R.id.container_view, fragment);
    transaction.commit();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case android.R.id.home:
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
