/*
 * Supplies a new FingerprintAuthenticationFragment on each get call, running the stored
 * FieldInjector over it before returning it. Instances come only from create, which wraps an
 * Injectors.Binding.
 */
package unnamed;

import com.beltefen.capturein.view.fragment.FingerprintAuthenticationFragment;

public final class FingerprintFragmentFactory implements InstanceFactory {
    private final FieldInjector<FingerprintAuthenticationFragment> fragmentProvider;

    @Override
    public final Object get() {
        FieldInjector<FingerprintAuthenticationFragment> injector = this.fragmentProvider;
        FingerprintAuthenticationFragment fingerprintAuthenticationFragment = new FingerprintAuthenticationFragment();
        injector.injectMembers(fingerprintAuthenticationFragment);
        return (FingerprintAuthenticationFragment) fingerprintAuthenticationFragment;
    }

    @SuppressWarnings("unchecked")
    private FingerprintFragmentFactory(Injectors.Binding binding) {
        // Checked only when Java assertions are enabled; otherwise a null binding is stored and
        // get fails at injectMembers.
        assert binding != null;
        // The cast through the raw type means the binding must be a FieldInjector at runtime, or
        // construction throws ClassCastException.
        this.fragmentProvider = (FieldInjector<FingerprintAuthenticationFragment>) (FieldInjector) binding;
    }

    public static FingerprintFragmentFactory create(Injectors.Binding binding) {
        return new FingerprintFragmentFactory(binding);
    }
}
