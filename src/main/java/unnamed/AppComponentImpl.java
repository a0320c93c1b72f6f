/*
 * A hand-built injector. A Builder carries the AppModule, the constructor copies it out and
 * prepares a factory for the fingerprint fragment, and each inject or register call fills fields
 * from the module. The key store, key generator and preferences come new from the module on each
 * call, while the cipher is made once on first use and then reused.
 */
package unnamed;

import com.beltefen.capturein.CinLockScreenActivity;
import com.beltefen.capturein.database.DatabaseOpenTask;
import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment;

import javax.crypto.Cipher;

/**
 * The {@link AppComponent} built from an {@link AppModule}. The lock screen and the database open task share one
 * cipher: the one that the fingerprint unlocks.
 */
public final class AppComponentImpl implements AppComponent {

    private final AppModule appModule;
    private final InstanceFactory<FingerprintAuthenticationFragment> fingerprintFragment;
    /**
     * Null until first use; read and written only inside the synchronized cipher().
     */
    private Cipher cipher;

    public AppComponentImpl(Builder builder, byte unused) {
        this.appModule = builder.appModule;
        this.fingerprintFragment = FingerprintFragmentFactory.create(Injectors.Binding.INSTANCE);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(CinLockScreenActivity activity) {
        activity.mFragment = fingerprintFragment.get();
        activity.mKeyGenerator = appModule.keyGenerator();
        activity.mKeyStore = appModule.keyStore();
        activity.mCipher = cipher();
        activity.mSharedPreferences = appModule.sharedPreferences();
    }

    @Override
    public void register(DatabaseOpenTask task) {
        task.mCipher = cipher();
        task.mKeyStore = appModule.keyStore();
    }

    /**
     * Synchronized, so two first calls on different threads cannot each create a cipher and hand
     * out different instances.
     */
    private synchronized Cipher cipher() {
        if (cipher == null) {
            cipher = appModule.cipher();
        }
        return cipher;
    }

    public static final class Builder {
        public AppModule appModule;
    }
}
