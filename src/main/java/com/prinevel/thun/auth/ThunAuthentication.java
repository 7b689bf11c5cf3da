/*
 * Wraps three member-account calls to the server: a status lookup by username, a password-reset
 * request that also serves for member verification, and a password update. Each public static
 * method first calls Preconditions.requireInitialized, then builds a fresh Controller whose
 * Retrofit interface comes from the inherited rest adapter. It then enqueues the call with the
 * caller's listener, so results arrive asynchronously. The Model classes describe the JSON bodies
 * Gson reads back, and each listener type fixes which Model its call delivers.
 */
package com.prinevel.thun.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class ThunAuthentication extends StellarModule
{

    /**
     * Paths are relative to the rest adapter's base URL. The reset and update calls share
     * ENDPOINT_RESET_PASSWORD and differ only in their HTTP method.
     */
    public static final String ENDPOINT = "api";

    public static final String ENDPOINT_MEMBER_INFO = ENDPOINT + "/info/member";

    public static final String ENDPOINT_RESET_PASSWORD = ENDPOINT + "/passwords/reset";

    /**
     * Replaced on every public call, so each request runs on a newly built Controller.
     */
    private static Controller mAuthController;

    /**
     * Response envelope typed by its data class. Only the nested data classes are defined here;
     * the wrapper behaviour comes from StellarModel.
     */
    public static final class Model<D extends StellarData> extends StellarModel<D>
    {

        /**
         * Represents the status information of the member.
         */
        public static class Status extends StellarData
        {

            @SerializedName("has_email")
            @Expose
            private boolean hasEmail;

            @Expose
            @SerializedName("contact_found")
            private boolean contactFound;

            @Expose
            @SerializedName("has_password")
            private boolean hasPassword;

            /**
             * Returns the boolean which evaluates to {@code true} if the member has an email address Evaluates to false if otherwise.
             */
            public boolean hasEmail()
            {
                return hasEmail;
            }

            /**
             * Returns the boolean which check is the contact is found or not
             */
            public boolean isContactFound()
            {
                return contactFound;
            }

            /**
             * Returns the boolean which evaluates to {@code true} if the member has a password Evaluates to false if otherwise.
             */
            public boolean hasPassword()
            {
                return hasPassword;
            }

            public void setContactFound(boolean contactFound)
            {
                this.contactFound = contactFound;
            }

            public void setHasEmail(boolean hasEmail)
            {
                this.hasEmail = hasEmail;
            }

            public void setHasPassword(boolean hasPassword)
            {
                this.hasPassword = hasPassword;
            }
        }

        /**
         * Represents the result of a password reset or member verification request.
         */
        public static class Result extends StellarData
        {
            /**
             * One class carries both outcomes: the token fields, plus error_code and
             * error_description, plus a success flag.
             */
            @Expose
            @SerializedName("expires_in")
            private long expiresIn;
            @Expose
            @SerializedName("access_token")
            private String accessToken;
            @Expose
            @SerializedName("refresh_token")
            private String refreshToken;
            @Expose
            @SerializedName("bearer")
            private String bearer;
            @Expose
            @SerializedName("identify_token")
            private String identifyToken;
            @Expose
            @SerializedName("error_code")
            private String error_code;
            @Expose
            @SerializedName("error_description")
            private String error_description;
            @Expose
            @SerializedName("success")
            private boolean success;

            public long getExpiresIn()
            {
                return expiresIn;
            }

            public String getAccessToken()
            {
                return accessToken;
            }

            public String getRefreshToken()
            {
                return refreshToken;
            }

            public String getBearer()
            {
                return bearer;
            }

            public String getIdentifyToken()
            {
                return identifyToken;
            }

            public String getError_code()
            {
                return error_code;
            }

            public String getError_description()
            {
                return error_description;
            }

            public boolean isSuccess()
            {
                return success;
            }

            public void setExpiresIn(final long expiresIn)
            {
                this.expiresIn = expiresIn;
            }

            public void setAccessToken(final String accessToken)
            {
                this.accessToken = accessToken;
            }

            public void setRefreshToken(final String refreshToken)
            {
                this.refreshToken = refreshToken;
            }

            public void setBearer(final String bearer)
            {
                this.bearer = bearer;
            }

            public void setIdentifyToken(final String identifyToken)
            {
                this.identifyToken = identifyToken;
            }

            public void setError_code(final String error_code)
            {
                this.error_code = error_code;
            }

            public void setError_description(final String error_description)
            {
                this.error_description = error_description;
            }

            public void setSuccess(final boolean success)
            {
                this.success = success;
            }
        }

        /**
         * Adds nothing to Result. It exists to give the PUT call its own response type and
         * listener type.
         */
        public static class UpdateResult extends Result
        {

        }
    }

    /**
     * Every call carries the client id and secret taken from CoreSdk.
     */
    private interface ThunAuthInterface
    {

        /**
         * The username goes as a query parameter on a GET, and Retrofit omits any query parameter
         * whose value is null.
         */
        @GET(ENDPOINT_MEMBER_INFO)
        Call<Model<Model.Status>> getMemberStatus(
                @Query("client_id") String clientId,
                @Query("client_secret") String clientSecret,
                @Query("username") String email);

        @FormUrlEncoded
        @POST(ENDPOINT_RESET_PASSWORD)
        Call<Model<Model.Result>> resetThunPassword(
                @Query("client_id") String clientId,
                @Query("client_secret") String clientSecret,
                @Field("email") String email,
                @Field("card_id") String cardId,
                @Field("birthdate") String birthDate);

        /**
         * PUT to the same path as the reset request. Its ten parameters are positional, so the
         * Controller must pass them in exactly this order.
         */
        @FormUrlEncoded
        @PUT(ENDPOINT_RESET_PASSWORD)
        Call<Model<Model.UpdateResult>> updateMember(@Query("client_id") String clientId,
                                                  @Query("client_secret") String clientSecret,
                                                  @Field("new_password") String new_password,
                                                  @Field("password_confirmation") String password_confirmation,
                                                  @Field("old_password") String old_password,
                                                  @Field("identify_token") String identify_token,
                                                  @Field("reset_password_token") String reset_password_token,
                                                  @Field("email") String email,
                                                  @Field("card_id") String cardId,
                                                  @Field("birthdate") String birthDate);
    }

    /**
     * The constructor reads the inherited mRestAdapter, so that adapter must be ready whenever a
     * Controller is built.
     */
    private static class Controller extends StellarModule.Controller
    {

        private ThunAuthInterface mAuthInterface;

        Controller()
        {
            mAuthInterface = mRestAdapter.create(ThunAuthInterface.class);
        }

        public void getMemberStatus(String username,
                                    StatusReceivedListener listener)
        {
            // The listener is handed straight to enqueue, so ListenerModel serves as the Retrofit
            // Callback and runs when the response arrives.
            mAuthInterface.getMemberStatus(CoreSdk.getEndpointId(), CoreSdk.getEndpointSecret(), username).enqueue(listener);
        }

        public void resetThunPassword(String email, String cardId, String birthdate,
                                      ResultReceivedListener listener)
        {
            mAuthInterface.resetThunPassword(CoreSdk.getEndpointId(), CoreSdk.getEndpointSecret(), email, cardId, birthdate).enqueue(listener);
        }

        public void updateMember(String new_password, String password_confirmation,
                                 String old_password,
                                 String identify_token, String reset_password_token,
                                 String email, String cardId, String birthDate,
                                 UpdateResultReceivedListener listener)
        {
            // Reorders the arguments to match the interface: the public updateMember takes the
            // tokens first, while this method takes the new password first.
            mAuthInterface.updateMember(CoreSdk.getEndpointId(), CoreSdk.getEndpointSecret(), new_password, password_confirmation, old_password, identify_token, reset_password_token, email, cardId, birthDate).enqueue(listener);

        }
    }

    /**
     * Abstract, so each caller supplies its own handling; the type parameters tie it to the Status
     * response.
     */
    public static abstract class StatusReceivedListener extends ListenerModel<Model<Model.Status>, Model.Status>
    {

    }

    public static abstract class ResultReceivedListener extends
            ListenerModel<Model<Model.Result>, Model.Result>
    {

    }

    /**
     * Fetches information about the status of a member, such as if they have an account.
     */
    public static void getMemberStatus(final String username,
                                       final StatusReceivedListener listener)
    {
        // Runs first in every public method, ahead of building the Controller.
        Preconditions.requireInitialized();

        mAuthController = new Controller();
        // Drops cached responses for ENDPOINT before asking, so the status is not answered from an
        // earlier stored response.
        mAuthController.removeResponsesFromCache(ENDPOINT);
        mAuthController.getMemberStatus(username, listener);
    }

    public static void forgotPassword(final String email, String cardId,
                                      final ResultReceivedListener listener)
    {
        Preconditions.requireInitialized();

        mAuthController = new Controller();
        // Passes birthdate as null, so only the email and card id are posted.
        mAuthController.resetThunPassword(email, cardId, null, listener);
    }

    public static void verifyMember(final String cardId, String birthDate,
                                    final ResultReceivedListener listener)
    {
        Preconditions.requireInitialized();

        mAuthController = new Controller();
        // Uses the same endpoint as forgotPassword and differs only in which fields are non-null:
        // here the card id and birthdate are sent and the email is left out.
        mAuthController.resetThunPassword(null, cardId, birthDate, listener);
    }

    public static abstract class UpdateResultReceivedListener extends
            ListenerModel<Model<Model.UpdateResult>, Model.UpdateResult>
    {
    }

    public static void updateMember(final String identify_token, final String reset_password_token,
                                    final String email, final String new_password,
                                    final String password_confirmation,
                                    final UpdateResultReceivedListener listener)
    {
        Preconditions.requireInitialized();

        mAuthController = new Controller();
        // Sends the new password, its confirmation, the identify and reset tokens and the email.
        // Old password, card id and birthdate go as null and are therefore left out of the form.
        mAuthController.updateMember(new_password, password_confirmation, null, identify_token, reset_password_token, email, null, null, listener);
    }
}
