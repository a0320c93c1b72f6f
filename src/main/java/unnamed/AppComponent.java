package unnamed;

import com.beltefen.capturein.CinLockScreenActivity;
import com.beltefen.capturein.database.DatabaseOpenTask;

/**
 * The application's dependency component: fills the injected fields of the objects handed to it.
 */
public interface AppComponent {

    void inject(CinLockScreenActivity activity);

    void register(DatabaseOpenTask task);
}
