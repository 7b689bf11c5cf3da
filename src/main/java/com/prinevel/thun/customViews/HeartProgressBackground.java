/*
 * Draws a heart outline scaled to the view's measured size, with a sharp stroke and a blurred glow
 * traced along the same curve. onMeasure turns the size into the start point and control points of
 * four cubic Bézier segments on a 28 by 28 grid, and onDraw replays them through drawHeart on
 * every frame. Colours come from XML attributes at construction and can later be swapped by club
 * status, which also replaces the view background.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;


import it.thun.app.THUN.R;

public class HeartProgressBackground extends View {

    /**
     * Both paths are kept as fields and reset before each draw, so onDraw creates no new Path
     * objects.
     */
    private Path glowPath = new Path();
    private Path strokePath = new Path();

    private Paint glowPaint;
    private Paint strokePaint;

    /**
     * Curve coordinates in pixels, all written by onMeasure. The four segments run from the top
     * centre over the right lobe to the right side, down to the bottom tip, up the left side, and
     * over the left lobe back to the start.
     */
    private float startX;
    private float startY;
    private float unitWidth;
    private float unitHeight;
    private float ctrl1X;
    private float ctrl1Y;
    private float ctrl2X;
    private float ctrl2Y;
    private float endX1;
    private float endY1;
    private float ctrl3X;
    private float ctrl3Y;
    private float ctrl4X;
    private float ctrl4Y;
    private float endX2;
    private float endY2;
    private float ctrl5X;
    private float ctrl5Y;
    private float ctrl6X;
    private float ctrl6Y;
    private float endX3;
    private float endY3;
    private float ctrl7X;
    private float ctrl7Y;
    private float ctrl8X;
    private float ctrl8Y;
    private float endX4;
    private float endY4;

    private int measuredHeight;
    private int measuredWidth;

    private Context context;

    private int glowColor;
    private int strokeColor;

    public HeartProgressBackground(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        // readAttributes must run before initPaints, because the paints copy glowColor and
        // strokeColor when they are created.
        readAttributes(context, attributeSet);
        initPaints(context);
    }

    /**
     * The sharp stroke is drawn first and the blurred glow second, so the glow is painted over the
     * stroke with the same geometry.
     */
    private void drawHeart(Canvas canvas){
        strokePath.reset();
        glowPath.reset();
        strokePath.moveTo(startX, startY);
        strokePath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX1, endY1);
        strokePath.cubicTo(ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, endX2, endY2);
        strokePath.cubicTo(ctrl5X, ctrl5Y, ctrl6X, ctrl6Y, endX3, endY3);
        strokePath.cubicTo(ctrl7X, ctrl7Y, ctrl8X, ctrl8Y, endX4, endY4);
        canvas.drawPath(strokePath, strokePaint);

        // The last segment ends at startX, startY, so the outline returns to its start without an
        // explicit close.
        glowPath.moveTo(startX, startY);
        glowPath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX1, endY1);
        glowPath.cubicTo(ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, endX2, endY2);
        glowPath.cubicTo(ctrl5X, ctrl5Y, ctrl6X, ctrl6Y, endX3, endY3);
        glowPath.cubicTo(ctrl7X, ctrl7Y, ctrl8X, ctrl8Y, endX4, endY4);
        canvas.drawPath(glowPath, glowPaint);
    }

    private void initPaints(Context context){
        // Software rendering is set because the blur mask filter on the glow paint is not drawn by
        // hardware-accelerated canvases.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        // Converts 17 dp to pixels and truncates the result, for example 51 px at a density of
        // 3.0. Both paints use this width.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,getContext().getResources().getDisplayMetrics());

        glowPaint = new Paint();
        glowPaint.setColor(glowColor);
        glowPaint.setAntiAlias( true );
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeWidth(pixel);
        // The blur radius of 10 is in raw pixels, not dp, and INNER keeps the blur inside the
        // stroke's edges.
        glowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias( true );
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(pixel);
    }

    /**
     * A missing colour attribute falls back to the pink pair. A present value that
     * Color.parseColor cannot read throws IllegalArgumentException before recycle is reached.
     */
    private void readAttributes(Context context, AttributeSet attributeSet){
        // Index 0 is the glow colour and index 1 the stroke colour, in the order of
        // R.styleable.HeartProgress.
        TypedArray attr = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.HeartProgress,
                0, 0);
        String glowColorString = attr.getString(0);
        String strokeColorString = attr.getString(1);

        if (glowColorString == null){
            this.glowColor = context.getResources().getColor(R.color.thunHeartPink);
        } else {
            this.glowColor = Color.parseColor(glowColorString);
        }

        if (strokeColorString == null) {
            this.strokeColor = context.getResources().getColor(R.color.thunDarkPink);
        } else {
            this.strokeColor = Color.parseColor(strokeColorString);
        }
        attr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeart(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are taken straight from the specs, so the view takes the full size it is
        // offered, including the maximum given for wrap_content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // The heart outline is laid out on a 28x28 grid
        unitWidth = measuredWidth / 28f;
        // The height unit is truncated by integer division, e.g. 300 px / 28 gives 10, not 10.7.
        unitHeight = measuredHeight / 28;
        // Integer division rounds the centre down for odd widths: a width of 281 px gives 140,
        // while unitWidth * 14 would be 140.5.
        startX = measuredWidth / 2;
        startY = unitHeight * 8;
        // With a 280 px width, unitWidth is 10, so this control point sits at x 190. Each
        // left-side point uses 28 minus its right-side multiplier (9 against 19, 4 against 24),
        // mirroring the curve about the centre.
        ctrl1X = unitWidth * 19;
        ctrl1Y = unitHeight * 3;
        ctrl2X = unitWidth * 24;
        ctrl2Y = unitHeight * 6;
        endX1 = unitWidth * 24;
        endY1 = unitHeight * 11;
        ctrl3X = unitWidth * 24;
        ctrl3Y = unitHeight * 15;
        ctrl4X = unitWidth * 17;
        ctrl4Y = unitHeight * 22;
        endX2 = measuredWidth / 2;
        // The bottom tip sits at 23 height units, for example 230 px in a 300 px tall view, which
        // leaves the lowest grid rows empty.
        endY2 = unitHeight * 23;
        ctrl5X = unitWidth * 11;
        ctrl5Y = unitHeight * 22;
        ctrl6X = unitWidth * 4;
        ctrl6Y = unitHeight * 15;
        endX3 = unitWidth * 4;
        endY3 = unitHeight * 11;
        ctrl7X = unitWidth * 4;
        ctrl7Y = unitHeight * 6;
        ctrl8X = unitWidth * 9;
        ctrl8Y = unitHeight * 3;
        endX4 = startX;
        endY4 = startY;
    }

    /**
     * Status 1, 2 and 3 select the yellow set, the light blue and dark blue set, and the orange
     * set, each with a matching background. Any other value restores the default pink set. The
     * context used here is the field set in initPaints.
     */
    public void setThunClubMember(int clubStatus){
        switch (clubStatus){
            case 1:
                glowPaint.setColor(context.getResources().getColor(R.color.thunHeartYellow));
                strokePaint.setColor(context.getResources().getColor(R.color.thunDarkYellow));
                setBackground(context.getResources().getDrawable(R.drawable.bg_heart_giallo));
                break;
            case 2:
                glowPaint.setColor(context.getResources().getColor(R.color.thunHeartLightBlue));
                strokePaint.setColor(context.getResources().getColor(R.color.thunDarkBlue));
                setBackground(context.getResources().getDrawable(R.drawable.bg_heart_platinum));
                break;
            case 3:
                glowPaint.setColor(context.getResources().getColor(R.color.thunHeartOrange));
                strokePaint.setColor(context.getResources().getColor(R.color.thunDarkOrange));
                setBackground(context.getResources().getDrawable(R.drawable.bg_heart_gold_plus));
                break;
            default:
                glowPaint.setColor(context.getResources().getColor(R.color.thunHeartPink));
                strokePaint.setColor(context.getResources().getColor(R.color.thunDarkPink));
                setBackground(context.getResources().getDrawable(R.drawable.bg_heart_rosso));
        }
        // The paints changed but the path did not, so invalidate is needed to redraw the heart in
        // the new colours.
        invalidate();
    }
}
