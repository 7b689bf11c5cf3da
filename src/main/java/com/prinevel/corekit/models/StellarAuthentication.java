/*
 * Talks to the OAuth and account endpoints through a Retrofit interface held by Controller. All
 * three grants post the same form to the token endpoint; callers pass null for the fields a grant
 * does not use, and Retrofit leaves null fields out of the body. Sign-in is asynchronous, and its
 * reply goes through StellarAuthenticationReceivedListener, which stores the Authentication in the
 * AuthManager before calling success. Revoke and password change are also queued, while token
 * refresh and device registration call execute() and block the calling thread, so on Android they
 * cannot run on the main thread.
 */
package com.prinevel.corekit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.responses.StellarErrorResponse;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import java.io.IOException;

import app.sdk.AuthManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * OAuth-style sign-in (password, assertion and refresh grants), token revoke, password change and
 * push registration.
 */
public class StellarAuthentication {

    /**
     * Shared by the password, assertion and refresh grants; only grant_type and the filled fields
     * tell them apart.
     */
    public static final String ENDPOINT_TOKEN = "oauth/token";
    public static final String ENDPOINT_REVOKE = "oauth/revoke";
    public static final String ENDPOINT_PASSWORDS = "api/passwords";
    public static final String ENDPOINT_DEVICES = "api/devices";

    /**
     * errorCode is the server's error code when its error body can be read, otherwise the HTTP
     * status, and -1 when no response arrived at all.
     */
    public interface LoginListener {
        void failure(String reason, int errorCode);

        void success();
    }

    public static abstract class RevokeTokenListener extends StellarModule.Listener<StellarSuccessResponse> {
    }

    public static abstract class ChangePasswordSuccessListener extends StellarModule.Listener<Model.Success> {
    }

    public static abstract class UpdateProfileSuccessListener extends StellarModule.Listener<StellarSuccessResponse> {
    }

    /**
     * Stores a successful sign-in in the AuthManager, then tells the listener; errors carry the
     * server's message and code.
     */
    public class StellarAuthenticationReceivedListener implements Callback<Model<Model.Authentication>> {

        private final AuthManager authManager;
        private final LoginListener listener;

        /**
         * As an inner class it can only be created through an enclosing StellarAuthentication
         * instance, e.g. outer.new StellarAuthenticationReceivedListener(authManager, listener).
         */
        public StellarAuthenticationReceivedListener(AuthManager authManager, LoginListener listener) {
            this.authManager = authManager;
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<Model<Model.Authentication>> call, Response<Model<Model.Authentication>> response) {
            // Retrofit leaves body() null for non-2xx replies, so the model is checked before use.
            Model<Model.Authentication> model = response.body();
            // All three checks must pass; a 2xx reply whose data is missing falls through to the
            // failure path.
            if (response.isSuccessful() && model != null && model.getData() != null) {
                // The login is handed to the AuthManager before the listener hears of it.
                authManager.handleLogin(model.getData());
                listener.success();
                return;
            }
            // The error body is read only for non-2xx replies. For example, a 401 with a readable
            // error body reports that body's code, a 401 without one reports 401, and a 200 with
            // no data reports 200 with a null error.
            StellarErrorResponse error = response.isSuccessful() ? null : StellarModule.readError(response);
            listener.failure(StellarModule.errorMessage(response, error),
                    error != null ? error.getCode() : response.code());
        }

        @Override
        public void onFailure(Call<Model<Model.Authentication>> call, Throwable t) {
            // -1 marks a failure with no HTTP response, such as a lost connection; the message
            // comes from the throwable and may be null.
            listener.failure(t.getMessage(), -1);
        }
    }

    public static class Controller extends StellarModule.Controller {

        /**
         * One login signature serves every grant; each grant fills its own fields and leaves the
         * rest null, so Retrofit omits them.
         */
        private interface StellarAuthenticationInterface {
            @FormUrlEncoded
            @POST(ENDPOINT_TOKEN)
            Call<Model<Model.Authentication>> login(@Field("grant_type") String grantType,
                                                    @Field("client_id") String clientId,
                                                    @Field("client_secret") String clientSecret,
                                                    @Field("email") String email,
                                                    @Field("username") String username,
                                                    @Field("card_number") String cardNumber,
                                                    @Field("password") String password,
                                                    @Field("provider") String provider,
                                                    @Field("assertion") String assertion,
                                                    @Field("refresh_token") String refreshToken);

            @FormUrlEncoded
            @POST(ENDPOINT_REVOKE)
            Call<StellarSuccessResponse> revokeAccessToken(@Field("token") String token,
                                                           @Field("client_id") String clientId,
                                                           @Field("client_secret") String clientSecret);

            /**
             * The access token goes in the query string, while the passwords travel in the form
             * body.
             */
            @FormUrlEncoded
            @PUT(ENDPOINT_PASSWORDS)
            Call<Model.Success> changePassword(@Query("access_token") String accessToken,
                                               @Field("old_password") String oldPassword,
                                               @Field("new_password") String newPassword,
                                               @Field("password_confirmation") String confirmation);

            @FormUrlEncoded
            @POST(ENDPOINT_DEVICES)
            Call<Model.GcmRegistrationResponse> registerGcmId(@Query("access_token") String accessToken,
                                                              @Field("gcm_id") String gcmId,
                                                              @Field("device_type") String deviceType);
        }

        private final StellarAuthenticationInterface mAuthInterface = mRestAdapter.create(StellarAuthenticationInterface.class);

        public void login(String grantType, String clientId, String clientSecret, String email, String username,
                          String cardNumber, String password, String provider, String assertion,
                          StellarAuthenticationReceivedListener listener) {
            // The refresh token is always null here; the refresh grant goes through refreshToken
            // instead.
            mAuthInterface.login(grantType, clientId, clientSecret, email, username, cardNumber, password,
                    provider, assertion, null).enqueue(listener);
        }

        /**
         * The access token is sent as the "token" form field together with the client credentials.
         */
        public void revokeAccessToken(String accessToken, String clientId, String clientSecret, RevokeTokenListener listener) {
            mAuthInterface.revokeAccessToken(accessToken, clientId, clientSecret).enqueue(listener);
        }

        public void changePassword(String accessToken, String oldPassword, String newPassword, String confirmNewPassword,
                                   ChangePasswordSuccessListener listener) {
            mAuthInterface.changePassword(accessToken, oldPassword, newPassword, confirmNewPassword).enqueue(listener);
        }

        /**
         * Synchronous; null when the server refuses or cannot be reached.
         */
        public Model.Authentication refreshToken(String clientId, String clientSecret, String refreshToken) {
            try {
                // Posts grant_type "refresh_token" with only the client credentials and the
                // refresh token; execute() blocks until a reply arrives or an IOException is
                // thrown.
                Model<Model.Authentication> model = mAuthInterface.login("refresh_token", clientId, clientSecret,
                        null, null, null, null, null, null, refreshToken).execute().body();
                // A refusing server yields a null body and so returns null, the same result as a
                // lost connection, so callers cannot tell the two apart.
                return model != null ? model.getData() : null;
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Synchronous; null when the server refuses or cannot be reached.
         */
        public Model.GcmRegistrationResponse registerGcmId(String accessToken, String gcmId, String deviceType) {
            try {
                // A non-2xx reply leaves body() null, so a refusal returns null as well.
                return mAuthInterface.registerGcmId(accessToken, gcmId, deviceType).execute().body();
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Wraps the reply data D, which is an Authentication for sign-in and refresh.
     */
    public static class Model<D> extends StellarModel<D> {

        /**
         * Filled by Gson from the token reply; the setters let callers change the values after
         * parsing.
         */
        public static class Authentication {
            @Expose
            @SerializedName("access_token")
            private String accessToken;
            @Expose
            @SerializedName("refresh_token")
            private String refreshToken;
            /**
             * The primitive fields keep 0 or false when the reply omits them.
             */
            @Expose
            @SerializedName("expires_in")
            private long expiresIn;
            @Expose
            @SerializedName("created_at")
            private long createdAt;
            /**
             * Read through shouldResetPassword rather than through a getter named after the field.
             */
            @Expose
            @SerializedName("reset_password")
            private boolean resetPassword;
            @Expose
            @SerializedName("third_party_auth")
            private boolean thirdPartyAuth;
            /**
             * Null when the reply has no "settings" object.
             */
            @Expose
            private Settings settings;

            public String getAccessToken() {
                return accessToken;
            }

            public void setAccessToken(String accessToken) {
                this.accessToken = accessToken;
            }

            public String getRefreshToken() {
                return refreshToken;
            }

            public void setRefreshToken(String refreshToken) {
                this.refreshToken = refreshToken;
            }

            public long getExpiresIn() {
                return expiresIn;
            }

            public void setExpiresIn(long expiresIn) {
                this.expiresIn = expiresIn;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public void setCreatedAt(long createdAt) {
                this.createdAt = createdAt;
            }

            public boolean shouldResetPassword() {
                return resetPassword;
            }

            public void setResetPassword(boolean resetPassword) {
                this.resetPassword = resetPassword;
            }

            public boolean isThirdPartyAuth() {
                return thirdPartyAuth;
            }

            public void setThirdPartyAuth(boolean thirdPartyAuth) {
                this.thirdPartyAuth = thirdPartyAuth;
            }

            public Settings getSettings() {
                return settings;
            }
        }

        public static class Settings {
            @Expose
            @SerializedName("send_location_anonymously")
            private boolean sendLocationAnonymously;

            public boolean isSendLocationAnonymously() {
                return sendLocationAnonymously;
            }

            public void setSendLocationAnonymously(boolean sendLocationAnonymously) {
                this.sendLocationAnonymously = sendLocationAnonymously;
            }
        }

        /**
         * Adds no fields; it gives the password-change call its own reply type.
         */
        public static class Success extends StellarSuccessResponse {
        }

        /**
         * Adds no fields; it is typed separately for device registration.
         */
        public static class GcmRegistrationResponse extends StellarSuccessResponse {
        }
    }
}
