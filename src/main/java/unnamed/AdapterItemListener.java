/*
 * Reacts to taps on the CinIdentities list. Both handlers look up the item by its position in the
 * adapter's identities list, so pos must index the list that the adapter currently holds, or get
 * throws IndexOutOfBoundsException.
 */
package unnamed;

import android.view.View;

import com.beltefen.capturein.CinIdentities;

/**
 * A tap on an identity uses it; a long press selects it and opens its popup menu.
 */
public final class AdapterItemListener implements IdentityListAdapter.IdentityItemListener {

    private final CinIdentities identities;

    public AdapterItemListener(CinIdentities identities) {
        this.identities = identities;
    }

    @Override
    public void onItemClick(int pos) {
        IdentityItem item = CinIdentities.getAdapter(identities).identities.get(pos);
        // Any failure while the tap is processed, checked or not, is rethrown as
        // IllegalStateException, since onItemClick declares no exceptions.
        try {
            CinIdentities.processTappedIdentity(identities, item.uuid, item.validity);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onItemLongClick(int pos, View v) {
        // The selected uuid is stored before the menu opens, so it is already set when the menu
        // shows.
        CinIdentities.setSelectedUuid(identities, CinIdentities.getAdapter(identities).identities.get(pos).uuid);
        identities.showPopupMenu(v);
    }
}
