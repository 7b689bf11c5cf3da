/*
 * Draws its text in upper case, white and in bold Garamond along the lower half of an oval in the
 * middle of the view. onMeasure splits the view into an eight-by-eight grid and places the oval on
 * it. Each onDraw rebuilds the path and paint, shrinks the size until the text fits the oval's
 * width, then draws along the arc. The text comes from the first styled attribute or from setText
 * and must be non-null before drawing.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;


import it.thun.app.THUN.R;

public class CurvedTextView extends View {

    private Context context;

    private int measuredHeight;
    private int measuredWidth;
    private int unitWidth;
    private int unitHeight;

    /**
     * Covers grid columns 2 to 6 and rows 3 to 6, so an 800x800 view gives (200,300)-(600,600).
     */
    private RectF arcBounds = new RectF();
    private Path arcPath;

    private Rect textBounds = new Rect();
    private Paint paint;
    private String text;
    /**
     * onDraw only ever lowers this, so a shrunken size stays for later draws and for new text.
     */
    private float textSize = 100f;

    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CurvedTextView, 0, 0);

        try {
            text = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        arcPath = new Path();
        // The arc starts at -180 degrees, the left end, and sweeps -180 through the bottom to the
        // right end, so the text reads left to right along the lower curve.
        arcPath.addArc(arcBounds, -180, -180);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(0.15f);
        }

        Typeface face = ResourcesCompat.getFont(context, R.font.garamond_3_bold);
        paint.setTypeface(face);

        paint.getTextBounds(text.toUpperCase(), 0, text.length(), textBounds);

        // Shrink the text until it fits the arc width
        while (textBounds.width() > (unitWidth * 4)) {
            // Four columns is the oval's width: in an 800px-wide view the text may measure 400px,
            // and each pass lowers the size by one pixel.
            textSize -= 1f;
            paint.setTextSize(textSize);
            paint.getTextBounds(text.toUpperCase(), 0, text.length(), textBounds);
        }

        canvas.drawTextOnPath(text.toUpperCase(), arcPath, 0f, 0f, paint);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        unitWidth = measuredWidth / 8;
        unitHeight = measuredHeight / 8;

        arcBounds.set(unitWidth * 2, unitHeight * 3, unitWidth * 6, unitHeight * 6);
    }

    public void setText(int textId) {
        text = getContext().getResources().getText(textId).toString();
    }
}
