/*
 * Robolectric tests of the identity screens, driven through real activities built from intents.
 * Most tests first set a PIN through the lock screen; the delete-all test instead starts from an
 * identity the server knows. The save helper links the add screen to the list screen: it takes the
 * intent the add screen starts and builds the list from it, so the assertions see what the list
 * loaded after the save.
 */
package com.beltefen.capturein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.slf4j.LoggerFactory;

import java.time.Duration;

import ch.qos.logback.classic.Level;
import unnamed.IdentityItem;

/**
 * The identities: the list, adding and editing, deleting all, the overlays and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentitiesTest {

    /** Saves an identity with this name (or, with null, an edited one) on the add screen; answers the list shown next. */
    static CinIdentities save(Intent intent, String name, int colourButton) throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are touched.
        CinAddIdentity add = Robolectric.buildActivity(CinAddIdentity.class, intent).setup().get();
        // With null the name field is left as the screen filled it, which is how the edit case
        // with a uuid extra is driven.
        if (name != null) {
            ((EditText) add.findViewById(R.id.nameInput)).setText(name);
        }
        // The button picks the colour; in the tests below firstButton yields colour 1 and
        // eighthButton colour 8.
        add.findViewById(colourButton).performClick();
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menuSave));
        // waitForStart runs the main looper until the add screen starts CinIdentities, failing
        // after 20 s, and the list is then built from that exact intent.
        return Robolectric.buildActivity(CinIdentities.class, Harness.waitForStart(add, CinIdentities.class)).setup().get();
    }

    @Test
    public void theListShowsTheAddedIdentitiesAndAnEmptyNameGetsTheDefault() throws Exception {
        LockScreenTest.setUpPin("1234");
        save(new Intent(), "Work", R.id.secondButton);
        // An empty name is saved with the first colour; the list must then hold two identities,
        // the second named Identity 1 with colour 1.
        CinIdentities list = save(new Intent(), "", R.id.firstButton);
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.identity_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Work", ((TextView) cards.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
        // Rows are read from the laid-out children: row 0 is the named identity and row 1 the
        // default one, whose code shows as #002.
        assertEquals("#002", ((TextView) cards.getChildAt(1).findViewById(R.id.itemCode)).getText().toString());
        IdentityItem second = CinIdentities.getAdapter(list).identities.get(1);
        assertEquals("Identity 1", second.name);
        assertEquals(1, second.color);

        // A long press opens the row's menu, and no tap follows it.
        Dialog before = ShadowDialog.getLatestDialog();
        View row = cards.getChildAt(0);
        // The press is simulated by hand: DOWN at (1,1), then the looper advances twice the
        // long-press timeout so the long-press callback fires before UP is sent.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The row's popup must be showing while the latest dialog stays the one from before, so
        // the UP did not also count as a tap.
        assertTrue(shadowOf(Harness.app()).getLatestPopupWindow().isShowing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anIdentityIsRenamedAndRecoloured() throws Exception {
        LockScreenTest.setUpPin("1234");
        CinIdentities list = save(new Intent(), "Work", R.id.secondButton);
        // Passing this uuid as an extra makes the add screen edit the existing identity instead of
        // creating a second one.
        String uuid = CinIdentities.getAdapter(list).identities.get(0).uuid;
        list = save(new Intent().putExtra("uuid", uuid), "Home", R.id.eighthButton);
        IdentityItem edited = CinIdentities.getAdapter(list).identities.get(0);
        assertEquals("Home", edited.name);
        // Still at index 0 with the new name and colour 8, so the edit replaced the identity
        // rather than adding one.
        assertEquals(8, edited.color);
    }

    @Test
    public void deleteAllRevokesAtTheServerThenDeletesLocally() throws Exception {
        String uuid = ServerFlowsTest.certifiedIdentity();
        CinIdentities list = Robolectric.buildActivity(CinIdentities.class).setup().get();
        // Delete-all asks first; only the positive button of that confirmation dialog starts the
        // work.
        list.onMenuItemClick(new RoboMenuItem(R.id.menuDeleteAll));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerFlowsTest.runUntilResult();
        // The server's own record for the uuid must be marked revoked before the local list is
        // checked.
        assertTrue(Harness.server.identities.get(uuid).revoked);
        // The adapter is reloaded explicitly before counting, so the count reflects what is stored
        // rather than the list built at setup.
        CinIdentities.getAdapter(list).reloadIdentities();
        assertEquals(0, CinIdentities.getAdapter(list).getItemCount());
    }

    @Test
    public void theOverlaysShowTheirPages() throws Exception {
        LockScreenTest.setUpPin("1234");
        // A type 2 overlay carrying a QR text is built and set up first; its instance is not kept.
        Robolectric.buildActivity(CinOverlay.class, new Intent().putExtra("ovType", 2).putExtra("qrText", ServerFlowsTest.SP)).setup();
        CinOverlay overlay = Robolectric.buildActivity(CinOverlay.class, new Intent().putExtra("ovType", 3)).setup().get();
        assertEquals(overlay.getString(R.string.text_overlay_heading2),
                ((TextView) overlay.findViewById(R.id.heading_textview)).getText().toString());
        // Drains the queue of started activities, so the null check after the touch sees only
        // activities started by the touch itself.
        while (Harness.nextStartedActivity(overlay) != null) {
        }
        // A touch on the root, even with a null event, must finish the overlay without starting
        // another screen.
        overlay.onTouch(overlay.findViewById(R.id.overlay_root_layout), null);
        assertTrue(overlay.isFinishing());
        assertNull(Harness.nextStartedActivity(overlay));
        CinOverlayPaged paged = Robolectric.buildActivity(CinOverlayPaged.class, new Intent().putExtra("ovType", 1)).setup().get();
        // A type 1 paged overlay must show exactly one page.
        assertEquals(1, paged.pager.getAdapter().getCount());
    }

    @Test
    public void aSupportIncidentNumberSetsTheLogLevel() throws Exception {
        LockScreenTest.setUpPin("1234");
        // The settings screen is built and paused once without the fingerprint permission, then
        // built again after it is granted.
        Robolectric.buildActivity(CinPreferences.class).setup().pause();
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        Robolectric.buildActivity(CinPreferences.class).setup();
        PreferenceManager.getDefaultSharedPreferences(Harness.app()).edit()
                .putString(Harness.app().getString(R.string.sett_support_incident_number_key), "T123456-2").commit();
        Harness.waitFor(() -> ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT")).getLevel() == Level.TRACE);
        // The level must also be stored as the lowercase string under loglevel.
        assertEquals("trace", PreferenceManager.getDefaultSharedPreferences(Harness.app()).getString("loglevel", null));
    }
}
