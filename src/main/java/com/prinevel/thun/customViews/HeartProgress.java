/*
 * Draws a heart-shaped track with a progress line along it and an avatar riding at the line's tip.
 * onMeasure maps four cubic Bezier segments onto a 28x28 grid. The first onDraw builds the heart
 * path once and points pathMeasure at it; every draw then paints the track, traces progress along
 * the measured path and places the avatar. The shared position array links these steps, because
 * tracing leaves the tip there for the icon and label. setProgress clamps the value,
 * animateProgress replays it from zero through ProgressAnimation, and setThunClubMember picks the
 * tier colours and labels.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.core.content.res.ResourcesCompat;


import it.thun.app.THUN.R;

public class HeartProgress extends View {
  private Context context;

  private float unitX, unitY;
  /**
   * These are bounds for setProgress as fractions of maxProgress: with the default 500, progress
   * stays between 25 and 450.
   */
  private float maxProgressRatio = 0.9f, minProgressRatio = 0.05f, progress;
  /**
   * The number of progress units mapped onto the full length of the heart path; buildProgressPath
   * and setQuadProgress divide the path length by it.
   */
  private float maxProgress = 500;

  private int measuredHeight, measuredWidth;
  private Paint strokePaint, progressPaint, trackPaint, textPaint, borderPaint, labelPaint;
  private int strokeColor, fillColor;
  private int borderWidth;
  private int tier;
  private String tierLabel, clubLabel;
  private int avatarSize;
  private int labelRadius;

  private float centerX, startY;
  private float ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, point1X, point1Y;
  private float ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, point2X, point2Y;
  private float ctrl5X, ctrl5Y, ctrl6X, ctrl6Y, point3X, point3Y;
  private float ctrl7X, ctrl7Y, ctrl8X, ctrl8Y, endX, endY;

  /**
   * A scratch point filled by getPosTan. After setQuadProgress it holds the progress tip, which
   * setIcon and setAvatarLabel read to place the avatar and labels.
   */
  private float[] position = new float[2];
  private Path heartPath = new Path();
  private Path progressPath = new Path();
  private Path outlinePath = new Path();
  private PathMeasure pathMeasure;
  private Matrix matrix = new Matrix();

  private Bitmap avatarBitmap, borderedAvatarBitmap;

  private ProgressAnimation animation;

  private RectF labelBounds = new RectF();

  /**
   * readAttributes must run first, because initPaints copies strokeColor and fillColor into the
   * paints.
   */
  public HeartProgress(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);
    initPaints(context);
  }

  /**
   * Appends the same four segments to both outlinePath and heartPath, so a second call would add
   * them again; onDraw uses outlineDrawn to call it only once.
   */
  private void drawOutline(final Canvas canvas) {
    outlinePath.moveTo(centerX, startY);
    outlinePath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, point1X, point1Y);
    outlinePath.cubicTo(ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, point2X, point2Y);
    outlinePath.cubicTo(ctrl5X, ctrl5Y, ctrl6X, ctrl6Y, point3X, point3Y);
    outlinePath.cubicTo(ctrl7X, ctrl7Y, ctrl8X, ctrl8Y, endX, endY);

    // The track colour goes underneath, and the blurred stroke colour is drawn on top of the
    // identical path.
    canvas.drawPath(outlinePath, trackPaint);

    heartPath.moveTo(centerX, startY);
    heartPath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, point1X, point1Y);
    heartPath.cubicTo(ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, point2X, point2Y);
    heartPath.cubicTo(ctrl5X, ctrl5Y, ctrl6X, ctrl6Y, point3X, point3Y);
    heartPath.cubicTo(ctrl7X, ctrl7Y, ctrl8X, ctrl8Y, endX, endY);

    // Until this call pathMeasure holds the empty path from initPaints and reports length zero, so
    // this must run before any progress is traced.
    pathMeasure.setPath(heartPath, false);
    canvas.drawPath(heartPath, strokePaint);
    outlineDrawn = true;
  }

  /**
   * Set by the first drawOutline; from then on onDraw repaints the paths already built instead of
   * rebuilding them.
   */
  private boolean outlineDrawn;

  private void drawProgress(final Canvas canvas) {
    // setProgress keeps progress below maxProgress, so this holds unless setMax lowers the maximum
    // later; when it is skipped, position keeps the previous tip.
    if (maxProgress >= progress) {


      buildProgressPath();

      canvas.drawPath(progressPath, progressPaint);
    }
  }

  private void initPaints(Context context) {
    // BlurMaskFilter is not rendered under hardware acceleration, so the view draws in software.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    this.context = context;

    Resources resources = getContext().getResources();
    // Each size is in dp, converted to pixels and truncated to int; at density 3 the avatar is
    // 150px and the border 9px.
    avatarSize = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        50,
        resources.getDisplayMetrics()
    );
    labelRadius = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4,
        resources.getDisplayMetrics()
    );
    borderWidth = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        3,
        resources.getDisplayMetrics()
    );
    int strokeWidth = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        17,
        resources.getDisplayMetrics()
    );
    int progressWidth = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        16,
        resources.getDisplayMetrics()
    );
    int labelTextSize = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        7,
        resources.getDisplayMetrics()
    );


    strokePaint = new Paint();
    strokePaint.setColor(strokeColor);

    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));

    progressPaint = new Paint();
    progressPaint.setColor(Color.WHITE);

    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeJoin(Paint.Join.ROUND);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);

    progressPaint.setStrokeWidth(progressWidth);
    progressPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.INNER));

    trackPaint = new Paint();
    trackPaint.setColor(fillColor);

    trackPaint.setAntiAlias(true);
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeJoin(Paint.Join.ROUND);
    trackPaint.setStrokeCap(Paint.Cap.ROUND);
    trackPaint.setStrokeWidth(strokeWidth);


    borderPaint = new Paint();
    // This colour is baked into the bordered bitmap built below. setThunClubMember later recolours
    // borderPaint, but the bitmap keeps the old colour until setAvatarImage rebuilds it.
    borderPaint.setColor(this.context.getResources().getColor(R.color.thunOrange));

    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeJoin(Paint.Join.ROUND);
    borderPaint.setStrokeCap(Paint.Cap.ROUND);

    borderPaint.setStrokeWidth(borderWidth);

    labelPaint = new Paint();
    labelPaint.setColor(this.context.getResources().getColor(R.color.thunOrange));

    labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    labelPaint.setShadowLayer(1, 0, 2, Color.GRAY);

    textPaint = new Paint();
    textPaint.setColor(this.context.getResources().getColor((R.color.white)));

    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    textPaint.setTextSize(labelTextSize);
    textPaint.setTextAlign(Paint.Align.CENTER);

    Typeface face = ResourcesCompat.getFont(this.context, R.font.raleway_bold);
    textPaint.setTypeface(face);

    pathMeasure = new PathMeasure(heartPath, false);

    animation = new ProgressAnimation(this);
    animation.setInterpolator(new LinearInterpolator());

    // This local variable shadows the avatarBitmap field; createAvatarBitmap stores the round
    // version in the field.
    Bitmap avatarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_icon);
    // Scaled to an avatarSize square, so both round bitmaps use the dp-based size.
    avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, avatarSize, avatarSize, false);

    createAvatarBitmap(avatarBitmap);
    createBorderedBitmap(avatarBitmap);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeartProgress, 0, 0);

    // Index 0 holds the stroke colour and index 1 the fill colour, as strings; a string that
    // Color.parseColor cannot read throws IllegalArgumentException from the constructor.
    String colorString = typedArray.getString(0);
    String fillColorString = typedArray.getString(1);

    if (colorString == null) {
      strokeColor = context.getResources().getColor(R.color.thunGray);
    } else {
      strokeColor = Color.parseColor(colorString);
    }

    if (fillColorString == null) {
      fillColor = context.getResources().getColor(R.color.thunDarkPink);
    } else {
      fillColor = Color.parseColor(fillColorString);
    }

    typedArray.recycle();
  }

  /**
   * Crops the bitmap to a circle with a radius of half its width: it draws an opaque disc, then
   * SRC_IN keeps bitmap pixels only where the disc is. A 150x150 source gives a disc of radius 75
   * at (75,75).
   */
  private void createAvatarBitmap(Bitmap bitmap) {
    Bitmap roundBitmap;

    roundBitmap = Bitmap.createBitmap(
        bitmap.getWidth(),
        bitmap.getHeight(),
        Bitmap.Config.ARGB_8888
    );
    Canvas canvas = new Canvas(roundBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(context.getResources().getColor(R.color.thunBlack));

    Path path = new Path();
    path.moveTo(canvas.getWidth() / 2, canvas.getHeight() / 2);
    path.addCircle(
        canvas.getWidth() / 2,
        canvas.getHeight() / 2,
        bitmap.getWidth() / 2,
        Path.Direction.CCW
    );

    canvas.drawPath(path, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, 0, 0, paint);

    avatarBitmap = roundBitmap;
  }

  /**
   * Works like createAvatarBitmap, but on a canvas enlarged by borderWidth on each side, and then
   * strokes the circle in borderPaint. For 150px and a 9px border the canvas is 168px and the
   * circle of radius 75 sits at (84,84). The stroke spans radii 70.5 to 79.5, inside the canvas.
   */
  private void createBorderedBitmap(Bitmap bitmap) {
    Bitmap roundBitmap;

    roundBitmap = Bitmap.createBitmap(
        bitmap.getWidth() + (borderWidth * 2),
        bitmap.getHeight() + (borderWidth * 2),
        Bitmap.Config.ARGB_8888
    );
    Canvas canvas = new Canvas(roundBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(context.getResources().getColor(R.color.thunBlack));

    Path path = new Path();
    path.moveTo(canvas.getWidth() / 2, canvas.getHeight() / 2);
    path.addCircle(
        canvas.getWidth() / 2,
        canvas.getHeight() / 2,
        bitmap.getWidth() / 2,
        Path.Direction.CCW
    );

    canvas.drawPath(path, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, borderWidth, borderWidth, paint);
    canvas.drawPath(path, borderPaint);

    borderedAvatarBitmap = roundBitmap;
  }

  /**
   * Adds a whole segment for each quarter of maxProgress already passed, then setQuadProgress
   * traces from the start to the exact progress. With max 500 and progress 300, it adds the first
   * segment, then the second from the point at 125 units; 300 is within 375, so
   * setQuadProgress(300) finishes.
   */
  private void buildProgressPath() {
    float quarter = maxProgress / 4,
          half = quarter * 2,
          threeQuarters = quarter * 3,
          maxPoint = quarter * 4;
    float unitDistance = pathMeasure.getLength() / maxProgress;

    progressPath.reset();
    if (progress <= quarter) {
      setQuadProgress(progress);
      return;
    } else {
      progressPath.moveTo(centerX, startY);
      progressPath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, point1X, point1Y);
    }

    if (progress <= half) {
      setQuadProgress(progress);
      return;
    } else {
      pathMeasure.getPosTan(quarter * unitDistance, position, null);
      progressPath.moveTo(position[0], position[1]);
      progressPath.cubicTo(ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, point2X, point2Y);
    }

    if (progress <= threeQuarters) {
      setQuadProgress(progress);
      return;
    } else {
      pathMeasure.getPosTan(half * unitDistance, position, null);
      progressPath.moveTo(position[0], position[1]);
      progressPath.cubicTo(ctrl5X, ctrl5Y, ctrl6X, ctrl6Y, point3X, point3Y);
    }

    if (progress <= maxPoint) {
      setQuadProgress(progress);
      return;
    } else {
      pathMeasure.getPosTan(threeQuarters * unitDistance, position, null);
      progressPath.moveTo(position[0], position[1]);
      progressPath.cubicTo(ctrl7X, ctrl7Y, ctrl8X, ctrl8Y, endX, endY);
    }
  }

  private void setAvatarLabel(final Canvas canvas) {
    Rect clubBounds = new Rect();
    Rect tierBounds = new Rect();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      textPaint.setLetterSpacing(0.1f);
    }
    // setThunClubMember sets both labels for tiers 1 to 3, the only tiers that reach this method.
    textPaint.getTextBounds(clubLabel, 0, clubLabel.length(), clubBounds);
    textPaint.getTextBounds(tierLabel, 0, tierLabel.length(), tierBounds);

    float clubY = (float) (position[1] + borderedAvatarBitmap.getHeight() - (5.9 * (borderedAvatarBitmap.getHeight() / 10)));
    float clubX = borderedAvatarBitmap.getWidth()/ 2;
    float tierY = (float) (position[1] + borderedAvatarBitmap.getHeight() - (4.2 * (borderedAvatarBitmap.getHeight() / 10)));
    float tierX = borderedAvatarBitmap.getWidth()/ 2;


    // Background spans from the club line down to the tier line
    labelBounds.set(
        (float) (position[0] - (1.25 * clubX)),
        (float) (clubY - (1.5 * clubBounds.height())),
        (float) (position[0] + borderedAvatarBitmap.getWidth() - (0.75 * clubX)),
        (float) (tierY + (1.5 * tierBounds.height()))
    );
    canvas.drawRoundRect(labelBounds, labelRadius, labelRadius, labelPaint);
    labelBounds.set(
        (float) (position[0] - (1.25 * clubX)),
        (float) (clubY - (1.5 * clubBounds.height())),
        (float) (position[0] + borderedAvatarBitmap.getWidth() - (0.75 * clubX)),
        (float) (clubY + (1.5 * clubBounds.height())));
    // With CENTER alignment the x works out to position[0]; adding half the bounds height roughly
    // centres the text on clubY.
    canvas.drawText(
        clubLabel,
        position[0] + (borderedAvatarBitmap.getWidth() / 2) - clubX,
        clubY + (clubBounds.height() / 2),
        textPaint
    );

    labelBounds.set(
        (float) (position[0] - (1.25 * tierX)),
        (float) (tierY - (1.5 * tierBounds.height())),
        (float) (position[0] + borderedAvatarBitmap.getWidth() - (0.75 * tierX)),
        (float) (tierY + (1.5 * tierBounds.height()))
    );
    canvas.drawText(
        tierLabel,
        position[0] + (borderedAvatarBitmap.getWidth() / 2) - tierX,
        tierY + (tierBounds.height() / 2),
        textPaint
    );
  }

  private void setIcon(final Canvas canvas) {
    // Only tiers 1 to 3 are members; any other tier gets the plain avatar centred on the point.
    boolean isThunMember = tier >= 1 && tier <= 3;
    int offset;
    // Bordered avatars sit with 60 percent of their height above the tip (96px of 168), which
    // leaves room for the labels below; plain avatars are centred on the tip.
    offset = isThunMember
        ? (borderedAvatarBitmap.getHeight() / 10) * 6
        : avatarBitmap.getHeight() / 2;

    matrix.setTranslate(
        position[0] - (isThunMember ? borderedAvatarBitmap : avatarBitmap).getWidth() / 2,
        position[1] - offset
    );

    if (isThunMember) {
      setAvatarLabel(canvas);
      canvas.drawBitmap(borderedAvatarBitmap, matrix, strokePaint);
    } else {
      canvas.drawBitmap(avatarBitmap, matrix, strokePaint);
    }
  }

  // Traces the heart path from its start up to the given progress in small curve steps
  private void setQuadProgress(float progress) {
    float unitDistance;
    float ctrlPx, ctrlPy, point;
    float ctrlNx, ctrlNy, pointN;
    // With a 1000px heart and a max of 500, one unit is 2px, so each pass below covers 4px.
    unitDistance = pathMeasure.getLength() / maxProgress;

    int count = 0;
    do {
      // getPosTan pins distances to the path, so the negative distances of the first pass both
      // resolve to the start point.
      pathMeasure.getPosTan((count - 2) * unitDistance, position, null);
      ctrlPx = position[0];
      ctrlPy = position[1];
      pathMeasure.getPosTan((count - 1) * unitDistance, position, null);
      point = position[0];
      pointN = position[1];
      pathMeasure.getPosTan((count) * unitDistance, position, null);
      ctrlNx = position[0];
      ctrlNy = position[1];

      progressPath.moveTo(ctrlPx, ctrlPy);
      // Each pass adds a separate short curve from count-2 to count units, with the count-1 point
      // as its second control point; consecutive curves share endpoints.
      progressPath.cubicTo(ctrlPx, ctrlPy, point, pointN, ctrlNx, ctrlNy);
      // count rises by two and the loop runs at least once, so the last sample is the largest even
      // count not above progress: 301 stops at 300 and 7.5 at 6. That point stays in position for
      // setIcon.
      count += 2;
    } while (count <= progress);
  }

  /**
   * Replays from zero up to whatever setProgress last stored. Duration scales with the share of
   * the maximum, so 250 of 500 lasts 1000ms.
   */
  public void animateProgress() {
    progressPath.reset();
    animation.setTargetProgress(progress);
    animation.setDuration((long) ((progress / maxProgress) * 2000f));
    this.startAnimation(animation);
  }

  public float getProgress() {
    return progress;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    if (!outlineDrawn) {
      drawOutline(canvas);
    } else {
      canvas.drawPath(outlinePath, trackPaint);
      canvas.drawPath(heartPath, strokePaint);
    }
    // Must come before setIcon, since it leaves the tip in position.
    drawProgress(canvas);
    setIcon(canvas);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(measuredWidth, measuredHeight);

    // Heart shape laid out on a 28x28 grid
    unitX = measuredWidth / 28f;
    // Integer division: a height of 300 gives unitY 10 and leaves 20px outside the grid.
    unitY = measuredHeight / 28;

    // Uses integer halving: a width of 301 gives a centerX of 150, while unitX keeps 10.75.
    centerX = measuredWidth / 2;
    // The path starts at the notch on row 8, bulges right through (24,11), reaches the bottom tip
    // on row 23, returns through (4,11) and closes at the notch, so progress runs clockwise from
    // the top.
    startY = unitY * 8;
    ctrl1X = unitX * 19;
    ctrl1Y = unitY * 3;
    ctrl2X = unitX * 24;
    ctrl2Y = unitY * 6;
    point1X = unitX * 24;
    point1Y = unitY * 11;
    ctrl3X = unitX * 24;
    ctrl3Y = unitY * 15;
    ctrl4X = unitX * 17;
    ctrl4Y = unitY * 22;
    point2X = measuredWidth / 2;
    point2Y = unitY * 23;
    ctrl5X = unitX * 11;
    ctrl5Y = unitY * 22;
    ctrl6X = unitX * 4;
    ctrl6Y = unitY * 15;
    point3X = unitX * 4;
    point3Y = unitY * 11;
    ctrl7X = unitX * 4;
    ctrl7Y = unitY * 6;
    ctrl8X = unitX * 9;
    ctrl8Y = unitY * 3;
    endX = centerX;
    endY = startY;
  }

  /**
   * Uses the image at its own size, unlike the dp-scaled default, and takes the border from
   * borderPaint's current colour; it requests no redraw.
   */
  public void setAvatarImage(Bitmap avatarImage) {
    createAvatarBitmap(avatarImage);
    createBorderedBitmap(avatarImage);
  }

  /**
   * Existing progress is not re-clamped; call this before setProgress, whose bounds use the
   * maximum at the time of the call.
   */
  public void setMax(float max) {
    this.maxProgress = max;
  }

  /**
   * With a max of 500, 10 becomes 25, 600 becomes 450 and 300 stays 300.
   */
  public void setProgress(float progress) {
    if (progress < this.maxProgress * minProgressRatio) {
      this.progress = this.maxProgress * minProgressRatio;
    } else if (progress > this.maxProgress * maxProgressRatio) {
      this.progress = this.maxProgress * maxProgressRatio;
    } else {
      this.progress = progress;
    }
  }

  /**
   * Tiers 1 to 3 set the stroke, track, label and border colours and the tier label. Any other
   * tier changes only stroke and track and keeps the previous tierLabel. Every tier sets the club
   * label.
   */
  public void setThunClubMember(int tier) {
    this.tier = tier;
    switch (tier) {
      case 1:
        strokePaint.setColor(context.getResources().getColor(R.color.thunHeartYellow));
        trackPaint.setColor(context.getResources().getColor(R.color.thunDarkYellow));
        labelPaint.setColor(context.getResources().getColor(R.color.thunGold));
        borderPaint.setColor(context.getResources().getColor(R.color.thunGold));
        tierLabel = context.getResources().getString(R.string.thun_tier_gold);
        break;
      case 2:
        strokePaint.setColor(context.getResources().getColor(R.color.thunHeartLightBlue));
        trackPaint.setColor(context.getResources().getColor(R.color.thunDarkBlue));
        labelPaint.setColor(context.getResources().getColor(R.color.thunPlatinum));
        borderPaint.setColor(context.getResources().getColor(R.color.thunPlatinum));
        tierLabel = context.getResources().getString(R.string.thun_tier_platinum);
        break;
      case 3:
        strokePaint.setColor(context.getResources().getColor(R.color.thunHeartOrange));
        trackPaint.setColor(context.getResources().getColor(R.color.thunDarkOrange));
        labelPaint.setColor(context.getResources().getColor(R.color.thunGoldPlus));
        borderPaint.setColor(context.getResources().getColor(R.color.thunGoldPlus));
        tierLabel = context.getResources().getString(R.string.thun_tier_gold_plus);
        break;
      default:
        strokePaint.setColor(context.getResources().getColor(R.color.thunHeartPink));
        trackPaint.setColor(context.getResources().getColor(R.color.thunDarkPink));
    }

    clubLabel = context.getResources().getString(R.string.thun_club_label);

    invalidate();
  }

  /**
   * Animates the progress value rather than a view transformation: each step sets the owner's
   * progress and requests a redraw.
   */
  private class ProgressAnimation extends Animation {
    private HeartProgress owner;
    private float targetProgress;

    public ProgressAnimation(HeartProgress owner) {
      this.owner = owner;
    }

    public void setTargetProgress(float targetProgress) {
      this.targetProgress = targetProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
      // The step is truncated to int and passes through setProgress's clamp, so with max 500 and
      // target 300 the first frames show 25; a target of 300.7 ends at 300.
      float currentProgress = interpolatedTime * targetProgress;
      owner.setProgress((int) currentProgress);
      owner.invalidate();
    }
  }
}
