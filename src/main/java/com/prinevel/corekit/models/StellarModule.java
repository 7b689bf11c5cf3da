package com.prinevel.corekit.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.prinevel.corekit.models.responses.StellarErrorResponse;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import app.mobile.sdk.config.listeners.image.ImageInterceptListener;
import app.mobile.sdk.config.listeners.tracking.TrackingListener;
import app.sdk.CoreSdk;
import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared plumbing of every SDK module: one Retrofit instance over OkHttp with an on-disk response
 * cache, and the callbacks that unwrap the response envelope.
 */
public class StellarModule {

    private static final Gson GSON = new Gson();
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    public static class Controller {

        /**
         * Built by initialize; module controllers create their interfaces from it.
         */
        protected static Retrofit mRestAdapter;
        private static Cache sCache;
        private static Context sContext;

        public void initialize(Context context, String url, String apiKey, String moduleKey,
                               ImageInterceptListener imageInterceptListener,
                               TrackingListener trackingListener, boolean debug) {
            sContext = context.getApplicationContext();
            sCache = new Cache(new File(context.getCacheDir(), "stellar_http"), CACHE_SIZE);
            OkHttpClient client = new OkHttpClient.Builder().cache(sCache).addInterceptor(Controller::refreshingToken).build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mRestAdapter = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .build();
        }

        /**
         * Sends a call that carries the member's access token with a fresh token, refreshed
         * through CoreSdk.refreshToken, when the stored one has expired or the call comes back 401;
         * the call is sent once more with the new token. A refused refresh leaves the call as it was.
         */
        private static okhttp3.Response refreshingToken(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String sent = request.url().queryParameter("access_token");
            if (sent == null || !CoreSdk.isLoggedIn() || !sent.equals(CoreSdk.getAccessToken())) {
                return chain.proceed(request);
            }
            okhttp3.Response response = CoreSdk.isTokenExpired() ? null : chain.proceed(request);
            if (response != null && response.code() != 401) return response;
            synchronized (Controller.class) {
                // Calls that failed together refresh once: the first revokes the old refresh token.
                if (sent.equals(CoreSdk.getAccessToken())) CoreSdk.refreshToken();
            }
            String fresh = CoreSdk.getAccessToken();
            if (sent.equals(fresh)) return response != null ? response : chain.proceed(request);
            if (response != null) response.close();
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().setQueryParameter("access_token", fresh).build()).build());
        }

        /**
         * Drops the cached responses whose URL path (relative to the base URL) starts with prefix.
         */
        public void removeResponsesFromCache(String prefix) {
            if (sCache == null) return;
            String basePath = mRestAdapter.baseUrl().encodedPath();
            String wanted = basePath + (prefix.startsWith("/") ? prefix.substring(1) : prefix);
            try {
                for (Iterator<String> urls = sCache.urls(); urls.hasNext(); ) {
                    HttpUrl cached = HttpUrl.parse(urls.next());
                    if (cached != null && cached.encodedPath().startsWith(wanted)) {
                        urls.remove();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void evictAllCache() {
            if (sCache == null) return;
            try {
                sCache.evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The page size that the given integer resource sets.
         */
        public static int getMaxItemsPerPage(int integerResId) {
            return sContext.getResources().getInteger(integerResId);
        }

        public static <T> T deserialize(String json, Class<T> type) {
            return GSON.fromJson(json, type);
        }

        public static <T> T deserialize(com.google.gson.JsonElement json, Class<T> type) {
            return GSON.fromJson(json, type);
        }
    }

    /**
     * Reads a failed response's body as the error envelope; null when it is not one.
     */
    static StellarErrorResponse readError(Response<?> response) {
        try {
            return GSON.fromJson(response.errorBody().string(), StellarErrorResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    static String errorMessage(Response<?> response, StellarErrorResponse error) {
        return error != null && error.getMessage() != null ? error.getMessage() : response.message();
    }

    /**
     * Callback that hands over the whole response body.
     */
    public static abstract class Listener<T> implements Callback<T> {

        public abstract void success(T data);

        public abstract void failure(String message);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful() && response.body() != null) {
                success(response.body());
            } else {
                failure(errorMessage(response, readError(response)));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure(t.getMessage());
        }
    }

    /**
     * Callback that unwraps the envelope M and hands over its data D.
     */
    public static abstract class ListenerModel<M extends StellarModel<D>, D> implements Callback<M> {

        public abstract void success(D data);

        public abstract void failure(String message);

        /**
         * Runs for every 2xx response.
         */
        public void handleSuccess(M model) {
            if (model != null && model.isSuccess()) {
                success(model.getData());
            } else {
                failure("The request was not successful");
            }
        }

        /**
         * Lets a listener take an error envelope itself; true means it was handled and failure is
         * not called.
         */
        protected boolean hasSpecialErrorHandling(StellarErrorResponse errorResponse) {
            return false;
        }

        @Override
        public void onResponse(Call<M> call, Response<M> response) {
            if (response.isSuccessful()) {
                handleSuccess(response.body());
                return;
            }
            StellarErrorResponse error = readError(response);
            if (error == null || !hasSpecialErrorHandling(error)) {
                failure(errorMessage(response, error));
            }
        }

        @Override
        public void onFailure(Call<M> call, Throwable t) {
            failure(t.getMessage());
        }
    }
}
