/*
 * Creates the security objects and preferences for the injector. Each method makes a new instance
 * on every call and turns a GeneralSecurityException into IllegalStateException. A device that
 * lacks the Android key store or the requested algorithm therefore fails at injection rather than
 * getting null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.keystore.KeyProperties;

import com.beltefen.capturein.AppController;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Provides what the {@link AppComponent} injects: the Android key store, its AES key generator, the cipher of the
 * fingerprint unlock and the app's preferences.
 */
public final class AppModule {

    private static final String KEY_STORE = "AndroidKeyStore";

    private final AppController application;

    public AppModule(AppController application) {
        this.application = application;
    }

    /**
     * The key store comes back unloaded; load must be called before any key is read from it.
     */
    KeyStore keyStore() {
        try {
            return KeyStore.getInstance(KEY_STORE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to get an instance of KeyStore", e);
        }
    }

    /**
     * AES keys made by this generator are held by the Android key store provider, not in app
     * memory.
     */
    KeyGenerator keyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to get an instance of KeyGenerator", e);
        }
    }

    /**
     * Asks for AES/CBC/PKCS7Padding; keys used with it must allow that block mode and padding, and
     * decryption needs the IV that encryption produced.
     */
    Cipher cipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to get an instance of Cipher", e);
        }
    }

    SharedPreferences sharedPreferences() {
        // The app's default preferences file, the same one that PreferenceManager returns to any
        // other caller in the app.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
