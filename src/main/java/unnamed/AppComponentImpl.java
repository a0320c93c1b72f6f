package unnamed;

/**
 * The {@link AppComponent} built from an {@link AppModule}.
 */
public final class AppComponentImpl implements AppComponent {

    private final AppModule appModule;

    public AppComponentImpl(Builder builder, byte unused) {
        this.appModule = builder.appModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AppModule appModule;
    }
}
