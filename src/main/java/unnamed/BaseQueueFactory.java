package unnamed;

import com.android.volley.toolbox.Volley;

/**
 * Base of {@link RequestQueueFactory}: Volley's own queue factory.
 */
public class BaseQueueFactory extends Volley {
}
