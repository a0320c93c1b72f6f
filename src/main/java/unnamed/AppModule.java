package unnamed;

import com.beltefen.capturein.AppController;

/**
 * Provides what the {@link AppComponent} injects.
 */
public final class AppModule {

    private final AppController application;

    public AppModule(AppController application) {
        this.application = application;
    }
}
