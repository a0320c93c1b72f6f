package tmp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test public void probe() {
        try { Robolectric.buildActivity(com.beltefen.capturein.ActivityBase.class).setup(); } catch (Throwable t) { System.out.println("T " + t); }
    }
}
