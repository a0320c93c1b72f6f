/*
 * Fragment that holds no state of its own and shows one fixed layout, which is inflated again each
 * time the framework asks for its view.
 */
package unnamed;

import android.os.Bundle;

import com.beltefen.capturein.R;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CinLayoutFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(CinLayoutFragment.class);

    public CinLayoutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment manager; the container only
        // supplies layout parameters.
        return inflater.inflate(R.layout.cin_layout_fragment, container, false);
    }

}
