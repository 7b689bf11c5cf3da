package app.mvp.base;

import java.util.List;

import org.apache.commons.lang3.ClassUtils;

/**
 * Holds the view from attachView until detachView swaps it for a no-op proxy.
 */
public class MvpPresenter<V extends MvpView>
{
  private V view;

  @SuppressWarnings("unchecked")
  public void attachView(MvpView view)
  {
    // The cast is unchecked, so a view of the wrong type fails only later, where it is used as V.
    this.view = (V) view;
  }

  /**
   * Replaces the attached view with a no-op proxy of one of its interfaces,
   * so later calls on the view are ignored.
   */
  @SuppressWarnings("unchecked")
  public void detachView(boolean retainInstance)
  {
    if (view != null)
    {
      // Tries each class in the returned list in order and keeps the first proxy that is created.
      List<Class<?>> classes = ClassUtils.getAllInterfaces(view.getClass());
      for (int i = 0; (classes != null && i < classes.size()); i++)
      {
        try
        {
          this.view = (V) NoOpProxyFactory.createNoOpProxy(
              (Class<V>) classes.get(i));
          return;
        }
        catch (ClassCastException ex)
        {
          // The proxy is not a view; try the next interface.
        }
      }
      // If no proxy is made, the view is cleared before throwing. retainInstance is never read.
      view = null;
      throw new NullPointerException(
          "View was not properly cast to StellarNoOp. Have you implemented StellarMvpView?");
    }
  }

  protected V getView() {
    if (view == null) {
      // Throws instead of returning null, so callers need no null check.
      throw new NullPointerException("StellarMvpView reference is null. Have you called attachView()?");
    }
    return view;
  }
}
