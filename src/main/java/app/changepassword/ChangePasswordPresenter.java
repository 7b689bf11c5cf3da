/*
 * Forwards the three password strings to CoreSdk with one shared listener that relays success or
 * failure to the view's matching callback. getView is read when the callback fires, not when the
 * request starts.
 */
package app.changepassword;

import com.prinevel.corekit.models.StellarAuthentication;

import app.sdk.CoreSdk;
import app.mvp.base.MvpPresenter;

public class ChangePasswordPresenter<V extends ChangePasswordView> extends MvpPresenter<V> {

    protected StellarAuthentication.ChangePasswordSuccessListener successListener = new StellarAuthentication.ChangePasswordSuccessListener() {
        @Override
        public void success(StellarAuthentication.Model.Success success) {
            getView().onChangedPassword();
        }

        @Override
        public void failure(String error) {
            getView().onFailure(error);
        }
    };

    public void changePassword(String current, String updated, String match){
        CoreSdk.changePassword(current, updated, match, successListener);
    }
}
