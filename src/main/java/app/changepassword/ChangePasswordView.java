/*
 * Callbacks through which the presenter reports a password change's outcome.
 */
package app.changepassword;

import app.mvp.base.MvpView;

public interface ChangePasswordView extends MvpView {
    void onChangedPassword();

    void onFailure(String error);
}
