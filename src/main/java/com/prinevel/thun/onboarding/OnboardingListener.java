/*
 * Callbacks fired by the login and sign-up buttons on the last onboarding page.
 */
package com.prinevel.thun.onboarding;

public interface OnboardingListener {
    void onSignUpClicked();
    void onLoginClicked();
}
