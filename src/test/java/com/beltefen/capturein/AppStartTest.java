/*
 * Checks that the manifest starts AppController as the application and that two fixed numeric
 * resource ids still resolve to the expected layout name and formatted string.
 */
package com.beltefen.capturein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStartsAndPinnedIdsKeepTheirValues() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        // PinInputFragment inflates 2130968636 and formats 2131230943 with one number.
        assertEquals("fragment_pin_input",
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2130968636));
        // The string takes one integer argument; formatting it with 3 must give exactly this text.
        assertEquals("3 attempts left", RuntimeEnvironment.getApplication().getString(2131230943, 3));
    }
}
