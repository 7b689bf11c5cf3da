/*
 * Base activity that reacts to device shakes, keeps activity launches from crashing and can pin
 * the font scale. When isShakeHandlingEnabled returns true, an accelerometer ShakeDetector is
 * registered in onResume and unregistered in onPause, and handleShake runs at most once per
 * resume. Every startActivity and startActivityForResult variant catches any exception and reports
 * it through ViewUtils.showError. attachBaseContext applies FontHelper's default font scale when
 * FontHelper says device fonts are ignored, and the home menu item acts as a back press.
 */
package app.shake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FontHelper;
import app.util.ViewUtils;
import app.view.shake.ShakeDetector;
import app.view.shake.ShakeListener;
import sdk.analytics.tracking.AnalyticsTracker;

public class BaseShakeActivity extends AppCompatActivity implements AnalyticsTracker.ActivityScreenListener
{

  /**
   * A {@link ShakeDetector} to detect device's "shaked" state.
   */
  private ShakeDetector shakeEventListener;

  /**
   * True after the activity was resumed, until a shake has been handled.
   */
  private boolean mHasResumed;

  /**
   * Called after a detected shake, at most once per resume; it does nothing by default.
   */
  protected void handleShake()
  {

  }

  /**
   * Both the register and unregister paths check this, so its answer should stay the same between
   * onResume and onPause for the listener to be removed.
   */
  protected boolean isShakeHandlingEnabled()
  {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        onBackPressed();
        // Returns true so the home item is consumed here.
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    //Shake Event.
    unregisterShakeListener();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    //Shake Event
    registerShakeListener();
    // Set after registering, which re-arms the one-shot check in onShake.
    mHasResumed = true;
  }

  protected void registerShakeListener()
  {
    if (isShakeHandlingEnabled())
    {
      // Shake Event
      if (shakeEventListener == null)
      {
        // Created once and reused, so later resumes register the same detector again.
        shakeEventListener = new ShakeDetector(new ShakeListener()
        {
          // Shake Listener
          @Override
          public void onShake()
          {
            // IMPORTANT: Make sure the shake event happens while the activity is active before handling the shake.
            if (!mHasResumed) return;
            // Cleared before handleShake, so further shake events before the next onResume are
            // ignored.
            mHasResumed = false;

            handleShake();
          }
        });
      }

      SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      sensorManager.registerListener(shakeEventListener,
                                     sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                     SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  @Override
  public void startActivity(Intent intent)
  {
    try
    {
      super.startActivity(intent);
    }
    catch (Exception e)
    {
      // Any launch failure, such as no activity matching the intent, is shown through the
      // application context instead of propagating.
      ViewUtils.showError(e, getApplicationContext());
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    try
    {
      super.startActivityForResult(intent, requestCode);
    }
    catch (Exception e)
    {
      ViewUtils.showError(e, getApplicationContext());
    }
  }

  protected void unregisterShakeListener()
  {
    if (isShakeHandlingEnabled())
    {
      ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeEventListener);
    }
  }

  @Override
  public void startActivity(Intent intent,
                            Bundle options)
  {
    try
    {
      super.startActivity(intent, options);
    }
    catch (Exception e)
    {
      ViewUtils.showError(e, getApplicationContext());
    }
  }

  @Override
  @SuppressLint("RestrictedApi")
  public void startActivityForResult(Intent intent, int requestCode, Bundle options)
  {
    try
    {
      super.startActivityForResult(intent, requestCode, options);
    }
    catch (Exception e)
    {
      ViewUtils.showError(e, getApplicationContext());
    }
  }

  public static String getIntentAction(Context context, String actionSuffix)
  {
    // Joins the application package and the suffix with a dot. For package p and suffix REFRESH
    // the result is p.REFRESH.
    return String.format("%s.%s", context.getApplicationContext().getPackageName(), actionSuffix);
  }

  public static String getAction(Context context)
  {
    return "";
  }

  int theme;

  @Override
  protected void attachBaseContext(Context newBase)
  {
    super.attachBaseContext(newBase);
    if (FontHelper.isDeviceFontIgnored(newBase))
    {
      Configuration config = newBase.getResources().getConfiguration();
      FontHelper.applyDefaultFontScale(this, config);
    }
  }

  @Override
  public int getScreenName()
  {
    return 0;
  }
}
