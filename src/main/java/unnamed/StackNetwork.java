package unnamed;

import com.android.volley.toolbox.BasicNetwork;

/**
 * The request queue's network, sending through the given stack.
 */
public class StackNetwork extends BasicNetwork {

    public StackNetwork(UrlConnectionStack stack) {
        super(stack);
    }
}
