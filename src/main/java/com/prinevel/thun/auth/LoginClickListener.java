/*
 * Callbacks through which the login pages hand clicks to the hosting activity.
 */
package com.prinevel.thun.auth;

public interface LoginClickListener {
    void onForgotPasswordClick();

    void onLoginInformationClick();

    void onProceedClick(int currentPage);
}
