/*
 * Shows a full-screen store map. The "stores" JSON string and the "location" Parcelable from the
 * launching Intent are handed to a StoreMapFragment placed in map_container, and the floating
 * close button leaves the screen the same way a back press does.
 */
package com.prinevel.thun.stores.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.shake.BaseShakeActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.thun.app.THUN.R;

public class StoreMapActivity extends BaseShakeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store_map);

    // The location extra may be absent. The fragment then skips centring the camera on the user.
    StoreMapFragment fragment =
        StoreMapFragment.newInstance(
            getIntent().getStringExtra("stores"),
            (Location) getIntent().getParcelableExtra("location")
        );

    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.map_container, fragment);
    transaction.commit();

    FloatingActionButton closeButton = findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

}
