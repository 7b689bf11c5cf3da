/*
 * Builds an AES/CBC/PKCS7 cipher on a key in the Android Keystore that needs user authentication,
 * and runs the biometric prompt that unlocks it. CryptoTask does the setup off the main thread: it
 * loads the keystore, creates the key if it is absent, gets and initializes the cipher, and wraps
 * it in a CryptoObject, then reports through CryptoCallback. The caller passes that CryptoObject
 * to authenticate, whose AuthCallback turns error codes into messages. The IV is state shared with
 * FingerprintPrefs: an encrypt init saves it under "FINGERPRINT_DATA" and a decrypt init reads it
 * back from there.
 */
package app.fingerprint;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.common.core.util.AlertUtils;
import it.thun.app.THUN.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FingerprintCrypto {

    private static final String TAG = "a";

    /**
     * The wrapped cipher can only be used after the prompt succeeds, because createKey requires
     * user authentication for the key.
     */
    private static BiometricPrompt.CryptoObject createCryptoObject(Cipher cipher) {
        Log.d(TAG, "Initializing crypt object...");

        return new BiometricPrompt.CryptoObject(cipher);
    }

    /**
     * Shows the prompt with the given texts and the CryptoObject from a CryptoTask. The cancel
     * text becomes the negative button, and pressing it reaches onAuthenticationError as
     * ERROR_NEGATIVE_BUTTON. Callback methods run on the executor from getExecutor, which is the
     * main thread.
     */
    public static void authenticate(AppCompatActivity context,
                                    boolean storeData,
                                    String title,
                                    String subtitle,
                                    String description,
                                    String cancel,
                                    AuthCallback authCallback,
                                    BiometricPrompt.CryptoObject cryptoObject) {

        // Must be set before the prompt starts, because onAuthenticationError reads it through
        // removeStoredData to decide whether to drop the saved IV.
        authCallback.setStoreData(storeData);

        BiometricPrompt biometricPrompt = new BiometricPrompt(context, getExecutor(context), authCallback);

        BiometricPrompt.PromptInfo.Builder promptInfo = new BiometricPrompt.PromptInfo.Builder();
        promptInfo.setTitle(title);
        promptInfo.setSubtitle(subtitle);
        promptInfo.setDescription(description);
        promptInfo.setNegativeButtonText(cancel);

        biometricPrompt.authenticate(promptInfo.build(), cryptoObject);
    }

    /**
     * Receives CryptoTask results in onPostExecute on the main thread; encryptMode echoes the mode
     * the task was built with.
     */
    public interface CryptoCallback {
        void onCryptographyFailed(boolean encryptMode);

        void onCryptographySuccess(boolean encryptMode, BiometricPrompt.CryptoObject cryptoObject);
    }

    /**
     * Single-use task. cryptoObject is written in doInBackground and read in onPostExecute, so it
     * is only meaningful once the task has finished.
     */
    public static class CryptoTask extends AsyncTask<Void, Void, Boolean> {

        private final CryptoCallback callback;
        private BiometricPrompt.CryptoObject cryptoObject;

        private final Context context;
        private final boolean encrypt;

        public CryptoTask(boolean encryptMode, Context context, CryptoCallback callback) {
            this.encrypt = encryptMode;
            this.callback = callback;
            this.context = context;
            this.cryptoObject = null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Each step below returns false at its first failure, and onPostExecute then reports
            // onCryptographyFailed.
            KeyStore keyStore = getKeyStore();
            if (keyStore == null) {
                return false;
            }

            // Passing false keeps an existing key, so data encrypted in an earlier session stays
            // decryptable; only initCipher asks for a fresh key.
            if (!createKey(keyStore, false)) {
                return false;
            }

            Cipher cipher = getCipher();
            if (cipher == null) {
                return false;
            }

            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            // In encrypt mode this also overwrites the stored IV, and in decrypt mode it needs the
            // IV an earlier encrypt saved.
            cipher = initCipher(keyStore, cipher, context, mode);
            if (cipher == null) {
                return false;
            }

            cryptoObject = createCryptoObject(cipher);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task calls neither callback method.
            if (isCancelled()) {
                return;
            }

            // Both checks are needed, because true is returned only after cryptoObject is set.
            if (result && cryptoObject != null) {
                callback.onCryptographySuccess(encrypt, cryptoObject);
            } else {
                callback.onCryptographyFailed(encrypt);
            }
        }
    }

    /**
     * Handles prompt results. Failed and succeeded only log, so the caller's own subclass or flow
     * has to act on success. Errors show a message and may clear the stored IV.
     */
    public static class AuthCallback extends BiometricPrompt.AuthenticationCallback {

        private AppCompatActivity activity;
        private boolean storeData;

        public AuthCallback(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Log.d(TAG, "Error: " + errString);

            // ERROR_NO_SPACE, ERROR_USER_CANCELED and ERROR_NEGATIVE_BUTTON show nothing on
            // purpose. Any code not listed also falls through silently, since there is no default
            // branch.
            switch (errorCode) {
                case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                case BiometricPrompt.ERROR_CANCELED:
                    AlertUtils.showMessage(activity, R.string.fingerprint_sensor_not_yet_available);
                    break;
                case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
                    AlertUtils.showMessage(activity, R.string.fingerprint_not_recognized);
                    break;
                case BiometricPrompt.ERROR_LOCKOUT:
                    AlertUtils.showMessage(activity, R.string.fingerprint_too_many_failed_attempts);
                    break;
                case BiometricPrompt.ERROR_NO_SPACE:
                    break;
                case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                    AlertUtils.showMessage(activity, R.string.fingerprint_lockout);
                    break;
                case BiometricPrompt.ERROR_NO_BIOMETRICS:
                    AlertUtils.showMessage(activity, R.string.fingerprint_not_registered);
                    break;
                case BiometricPrompt.ERROR_USER_CANCELED:
                    break;
                case BiometricPrompt.ERROR_HW_NOT_PRESENT:
                case BiometricPrompt.ERROR_VENDOR:
                    AlertUtils.showMessage(activity, R.string.fingerprint_not_supported);
                    break;
                case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                    break;
            }

            // Runs after every error, including the silent ones, so a cancelled store attempt
            // leaves no IV behind.
            removeStoredData();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.d(TAG, "Authentication failed!");
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            Log.d(TAG, "Authentication succeeded!");
        }

        /**
         * Removes only the "FINGERPRINT_DATA" entry (the IV); email, password and the enable flag
         * are left alone.
         */
        private void removeStoredData() {
            // removes any previous stored data
            if (storeData) {
                FingerprintPrefs.removeValue(activity, "FINGERPRINT_DATA");
            }
        }

        private void setStoreData(boolean storeData) {
            this.storeData = storeData;
        }
    }

    /**
     * Returns false below API 23, where KeyGenParameterSpec is not available. With pickNewIv true
     * the old key is deleted first, so a new one is generated. Any exception is logged and turns
     * into false.
     */
    private static boolean createKey(KeyStore keyStore, boolean pickNewIv) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        Log.d(TAG, "Creating new key...");

        try {
            if (pickNewIv) {
                keyStore.deleteEntry("KEY_ALIAS");
            }
            if (!keyStore.containsAlias("KEY_ALIAS")) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // Block mode and padding here must match the transformation in getCipher, or
                // cipher.init rejects the key.
                KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("KEY_ALIAS", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .build();
                keyGenerator.init(keySpec);
                keyGenerator.generateKey();
                Log.d(TAG, "Key created.");
            } else {
                Log.d(TAG, "Key exists.");
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
            return false;
        }
    }

    private static Cipher getCipher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Log.d(TAG, "Getting cipher...");
        try {
            // Builds the transformation "AES/CBC/PKCS7Padding", which matches the key spec in
            // createKey.
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
        return null;
    }

    private static KeyStore getKeyStore() {
        Log.d(TAG, "Getting keystore...");

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, with a null parameter, before its
            // entries can be read.
            keyStore.load(null);

            return keyStore;
        } catch (KeyStoreException e) {
            Log.e(TAG, e.getMessage());
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Uses ContextCompat.getMainExecutor when that method exists at runtime, and otherwise posts
     * to the main looper. Either way, prompt callbacks run on the main thread, where they can show
     * alerts.
     */
    public static Executor getExecutor(AppCompatActivity context) {

        try {

            return ContextCompat.getMainExecutor(context);

        } catch (NoSuchMethodError e) {

            return new MainThreadExecutor();

        }
    }

    /**
     * Runs each command asynchronously on the main thread by posting it to a Handler bound to the
     * main Looper.
     */
    public static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    /**
     * Returns an initialized cipher, or null on any failure. An InvalidKeyException deletes and
     * regenerates the key through createKey(keyStore, true) but still returns null, so this
     * attempt fails and the next CryptoTask uses the new key.
     */
    private static Cipher initCipher(KeyStore keyStore, Cipher cipher, Context context, int mode) {
        Log.d(TAG, "Initializing cipher...");

        try {
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey("KEY_ALIAS", null);

            // Encrypt mode: keep the generated IV for later decryption
            if (mode == Cipher.ENCRYPT_MODE) {
                // Without an IV argument, the keystore picks a random IV for this encryption.
                cipher.init(mode, secretKey);

                // Stored as Base64 without line breaks; for example, a 16-byte AES block IV
                // becomes a 24-character string. It is saved before authentication, so an error
                // afterwards may remove it again.
                FingerprintPrefs.saveFingerprintData(context, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
                return cipher;
            }

            // Decrypt mode: reuse the stored IV
            String fingerprintData = FingerprintPrefs.getString(context, "FINGERPRINT_DATA", "");
            byte[] iv = Base64.decode(fingerprintData, Base64.NO_WRAP);
            // CBC needs the same IV that was used to encrypt; a different one corrupts the first
            // decrypted block.
            cipher.init(mode, secretKey, new IvParameterSpec(iv));
            return cipher;
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage());
            createKey(keyStore, true);
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }
}
