/*
 * Creates a member account with a form-encoded POST to api/sign_up, sending the client id and
 * secret, the email, and the password with its confirmation. Profile data comes either as a fixed
 * list of named parameters or as a map of field names, and both routes reach the same endpoint.
 * Replies go to SignUpListener, a whole-body Listener. On a 2xx reply with a body it gets the
 * StellarSuccessResponse; otherwise it gets the error envelope's message or the HTTP status
 * message.
 */
package com.prinevel.corekit.models;

import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Creates a member; profile fields go by their names, null ones are left out.
 */
public class StellarSignUp {

    public static final String ENDPOINT = "api/sign_up";

    public static abstract class SignUpListener extends StellarModule.Listener<StellarSuccessResponse> {
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarSignUpInterface {
            @FormUrlEncoded
            @POST(ENDPOINT)
            Call<StellarSuccessResponse> signup(@Field("client_id") String clientId,
                                                @Field("client_secret") String clientSecret,
                                                @Field("email") String email,
                                                @Field("password") String password,
                                                @Field("password_confirmation") String passwordConfirmation,
                                                @Field("first_name") String firstName,
                                                @Field("last_name") String lastName,
                                                @Field("mobile_phone") String phone,
                                                @Field("birthdate") String birthday,
                                                @Field("mailing_street") String street,
                                                @Field("mailing_city") String city,
                                                @Field("mailing_state") String state,
                                                @Field("mailing_postal_code") String postalCode,
                                                @Field("mailing_country") String country,
                                                @Field("referral_code") String referralCode,
                                                @Field("card_number") String cardNumber);

            /**
             * Same endpoint as above; each map entry becomes one form field named by its key, with
             * its value sent as text.
             */
            @FormUrlEncoded
            @POST(ENDPOINT)
            Call<StellarSuccessResponse> signup(@Field("client_id") String clientId,
                                                @Field("client_secret") String clientSecret,
                                                @Field("email") String email,
                                                @Field("password") String password,
                                                @Field("password_confirmation") String passwordConfirmation,
                                                @FieldMap Map<String, Object> fields);
        }

        /**
         * Built when the Controller is constructed, so StellarModule.Controller.initialize must
         * have run before.
         */
        private final StellarSignUpInterface mSignUpInterface = mRestAdapter.create(StellarSignUpInterface.class);

        public void signup(String clientId, String clientSecret, String email, String password, String passwordConfirmation,
                           String firstName, String lastName, String phone, String birthday, String street, String city,
                           String state, String postalCode, String country, String referralCode, String cardNumber,
                           SignUpListener listener) {
            // The arguments are positional, so swapping two adjacent strings, such as city and
            // state, sends each under the other's field name.
            mSignUpInterface.signup(clientId, clientSecret, email, password, passwordConfirmation, firstName, lastName,
                    phone, birthday, street, city, state, postalCode, country, referralCode, cardNumber).enqueue(listener);
        }

        public void signup(String clientId, String clientSecret, String email, String password, String passwordConfirmation,
                           Map<String, Object> fields, SignUpListener listener) {
            // Retrofit rejects a field map that holds a null value, so non-null entries are copied
            // into a new map and the caller's map is left untouched. For example, {first_name=Ana,
            // mobile_phone=null} sends only first_name.
            Map<String, Object> nonNullFields = new HashMap<>();
            // A null fields map throws NullPointerException here, before any request is made.
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (entry.getValue() != null) {
                    nonNullFields.put(entry.getKey(), entry.getValue());
                }
            }
            mSignUpInterface.signup(clientId, clientSecret, email, password, passwordConfirmation, nonNullFields).enqueue(listener);
        }
    }
}
