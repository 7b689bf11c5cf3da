/*
 * Shows one barcode on its own screen. The caller passes the barcode string as an intent extra
 * under the key in barcodeExtra. The activity shows that string as text and, once the image view
 * has been laid out, asks BarcodeGenerator for a CODE_39 bitmap the size of that view. The toolbar
 * shows the activity title as left-aligned text, with the up arrow enabled.
 */
package com.prinevel.thun.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;
import app.util.BarcodeGenerator;

import com.google.zxing.BarcodeFormat;

import it.thun.app.THUN.R;

public class BarcodeActivity extends BaseShakeActivity {

    /**
     * Intent extra key read in onCreate; YourCardActivity puts the barcode under this same key.
     */
    public static String barcodeExtra = "barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewGroup toolbarView = findViewById(R.id.toolbar);
        TextView titleView = toolbarView.findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        titleView.setLayoutParams(layoutParams);

        Intent intent = getIntent();
        String barcode = intent.getStringExtra(barcodeExtra);

        TextView textView = findViewById(R.id.barcode_text_view);
        textView.setText(barcode);

        final ImageView imageView = findViewById(R.id.barcode_image_view);
        // The view's width and height are zero until the first layout pass, so generation waits
        // for the global layout callback to get a real size.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the bitmap is generated once and not on
                // every later layout.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                BarcodeGenerator.generateBitmapAsync(barcode, BarcodeFormat.CODE_39, imageView.getWidth(), imageView.getHeight(), getResources().getColor(R.color.thunOrangeDark), new BarcodeGenerator.BarcodeCallback() {
                    @Override
                    public void onBarcodeGenerated(Bitmap bitmap) {
                        // A null result leaves the image view empty, and only the barcode text is
                        // visible.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
