/*
 * Adds nothing to MvpPresenter; it only serves as a common parent for presenters.
 */
package app.mvp.base;

public abstract class BasePresenter<V extends MvpView>
    extends MvpPresenter<V>
{

}
