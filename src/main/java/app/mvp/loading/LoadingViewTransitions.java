/*
 * Switches a loading screen's three views between states. fadeToContent and fadeToError cross-fade
 * the loading view out while the target fades in, or switch visibility at once when
 * StellarLoadingView reports that animations are disabled. showLoadingState always switches at
 * once. Each fade restores the loading view's alpha to 1 when it ends, so a later showLoadingState
 * shows that view opaque.
 */
package app.mvp.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;

import com.prinevel.uikit.widget.StellarLoadingView;

public class LoadingViewTransitions
{

  @TargetApi(11)
  public static void fadeToContent(final View loadingView, final View contentView, final View errorView)
  {

    boolean canAnimate = true;
    if (contentView != null)
    {
      canAnimate = StellarLoadingView.areAnimationsEnabled(contentView.getContext());
    }

    // If content is already showing, only the other two views are hidden, with no animation.
    if (contentView.getVisibility() == View.VISIBLE)
    {
      errorView.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
    }
    else if (!canAnimate) {
      loadingView.setVisibility(View.GONE);
      errorView.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
    }
    else {
      errorView.setVisibility(View.GONE);
      // The loading view fades from 1 to 0 while the content fades from 0 to 1, both over 300 ms.
      AnimatorSet animatorSet = new AnimatorSet();
      Animator fadeContentIn = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
      Animator fadeLoadingOut = ObjectAnimator.ofFloat(loadingView, "alpha", 1f, 0f);
      animatorSet.playTogether(fadeContentIn, fadeLoadingOut);
      animatorSet.setDuration(300);
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator)
        {
          contentView.setTranslationY(0f);
          loadingView.setTranslationY(0f);
          // Content is made visible only when the animation starts and fades in from there.
          contentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator)
        {
          loadingView.setVisibility(View.GONE);
          // The loading view is hidden first and its alpha reset afterwards, so the reset is never
          // visible.
          loadingView.setAlpha(1.0f);
          contentView.setTranslationY(0f);
          loadingView.setTranslationY(0f);
        }
      });
      animatorSet.start();
    }
  }

  public static void fadeToError(final View loadingView, final View contentView, final View errorView)
  {
    boolean canAnimate = true;
    if (contentView != null)
    {
      canAnimate = StellarLoadingView.areAnimationsEnabled(contentView.getContext());
    }
    if (!canAnimate) {
      contentView.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      errorView.setVisibility(View.VISIBLE);
    }
    else {
      // Unlike fadeToContent, there is no shortcut when the error view is already visible.
      contentView.setVisibility(View.GONE);
      AnimatorSet animatorSet = new AnimatorSet();
      // Single-value animators start from each view's current alpha, so the error view fades from
      // wherever it is to 1 and the loading view to 0, over 200 ms.
      Animator fadeErrorIn = ObjectAnimator.ofFloat(errorView, "alpha", 1f);
      Animator fadeLoadingOut = ObjectAnimator.ofFloat(loadingView, "alpha", 0f);
      animatorSet.playTogether(fadeErrorIn, fadeLoadingOut);
      animatorSet.setDuration(200);
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation)
        {
          super.onAnimationStart(animation);
          errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
          super.onAnimationEnd(animation);
          loadingView.setVisibility(View.GONE);
          loadingView.setAlpha(1.0f);
        }
      });
      animatorSet.start();
    }

  }

  public static void showLoadingState(View loadingView, View contentView, View errorView)
  {
    contentView.setVisibility(View.GONE);
    errorView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
  }
}
