package app.mvp.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;

import it.thun.app.THUN.R;
import app.shake.BaseShakeActivity;
import app.util.SharedElementTransitions;

/**
 * Activity that creates and attaches its presenter in onCreate. It can also launch activities with
 * shared-element transitions.
 */
public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>>
    extends BaseShakeActivity
    implements MvpView
{

  private P mPresenter;

  protected P getPresenter()
  {
    return mPresenter;
  }

  protected abstract P createPresenter();

  protected abstract int getContentLayoutId();

  /**
   * A stored preference overrides the XML default. The value is read again on every call.
   */
  protected boolean isSharedAnimationEnabled(){

    boolean valFromXml = getResources().getBoolean(
            R.bool.shared_element_animation_enabled);
    String preferenceKey = getResources().getString(
            R.string.shared_element_animation_enabled_key);

    // MvpFragment reads the same preferences file and key.
    SharedPreferences preferences = getSharedPreferences("animation_preferences",MODE_PRIVATE);


    return preferences.getBoolean(preferenceKey, valFromXml);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(getContentLayoutId());
    // Window transitions are set only on API 21 and above.
    if(Build.VERSION.SDK_INT >= 21) {
      getWindow().setAllowEnterTransitionOverlap(true);
      // Each getter may return null to disable that transition.
      getWindow().setEnterTransition( getEnterTransition());
      getWindow().setExitTransition(getExitTransition());
      getWindow().setReenterTransition(getReenterTransition());

      getWindow().setAllowReturnTransitionOverlap(true);
      getWindow().setReturnTransition(getReturnTransition());
    }
    initSharedElementValues();
    // Subclass code that follows super.onCreate relies on the presenter already existing.
    mPresenter = createPresenter();
    mPresenter.attachView(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Always passes false. The presenter swaps the view for a no-op proxy, so late callbacks do
    // nothing.
    mPresenter.detachView(false);
  }


  /**
   * Override this method to return transition for entering of this new activity
   * Return null to disable this transition
   * @return an instance of {@link Transition} to be used for enter animation
   */
  protected Transition getEnterTransition(){
    return null;
  }

  /**
   * Override this method to return transition for exiting of the current activity into this new activity
   * Return null to disable this transition
   * @return an instance of {@link Transition} to be used for exit animation
   */
  protected Transition getExitTransition(){
    return null;
  }

  /**
   * Override this method to return transition for re entering of this current activity due to calling activity transition finishing
   * Return null to disable this transition
   * @return an instance of {@link Transition} to be used for reenter animation
   */
  protected Transition getReenterTransition(){
    return null;
  }

  /**
   * Override this method to return transition for returning from this activity to the calling activity
   * Return null to disable this transition
   * @return an instance of {@link Transition} to be used for return animation
   */
  protected Transition getReturnTransition(){
    return null;
  }

  /**
   * Override this method to return views for passing into the SharedElementTransition
   *
   * @return a list of views if there are any views that needs to be shared in a transition from this
   * activity to another
   */
  protected View[] getSharedElementViews()
  {
    return null;
  }

  /**
   * Captures shared element attributes before entering a new screen
   */
  protected void captureSharedElementValues(Intent intent){

  }

  /**
   * Initializes shared element attributes before coming into this screen
   */
  protected void initSharedElementValues()
  {

  }

  @Override
  public void startActivity(Intent intent)
  {

    // Unlike MvpFragment, views are not filtered by transition name here. The overloads that take
    // a Bundle are not overridden, so they never use shared elements.
    View[] views = getSharedElementViews();

    // A non-null array takes this path even when it is empty. Only the fallback path goes through
    // the superclass's exception handling.
    if (views != null && isSharedAnimationEnabled())
    {
      captureSharedElementValues(intent);
      SharedElementTransitions.startActivity(
              this,
              intent,
              views);
    }
    else
    {
      super.startActivity(intent);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    View[] views = getSharedElementViews();

    if (views != null && isSharedAnimationEnabled())
    {
      captureSharedElementValues(intent);
      SharedElementTransitions.startActivityForResult(
              this,
              intent,
              requestCode,
              views);
    }
    else
    {
      super.startActivityForResult(intent, requestCode);
    }
  }
}
