package app.mvp.base;

/**
 * A view interface for use in an MVP pattern.
 */
public interface MvpView
{
}
