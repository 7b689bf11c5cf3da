/*
 * Shows the introduction screen for special dates with the same toolbar and cloud styling as the
 * add screen. Its call-to-action button opens AddSpecialDateActivity and finishes this screen, so
 * going back from the add flow skips the intro.
 */
package com.prinevel.thun.specialdates.add;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;

import androidx.core.view.ViewCompat;


public class SpecialDateIntroActivity extends BaseShakeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_date_intro);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTw = (TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
        titleTw.setText(getTitle());

        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);

        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        // The elevation value is in pixels; ViewCompat applies it only where the platform supports
        // elevation.
        ViewCompat.setElevation(imageView, 16.0F);

        findViewById(R.id.cta_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SpecialDateIntroActivity.this, AddSpecialDateActivity.class));
                finish();
            }
        });
    }
}
