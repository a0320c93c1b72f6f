/*
 * Supplies a collection of kits, whose elements may be any Kit subtype.
 */
package unnamed;

import java.util.Collection;

public interface KitProvider {
   Collection<? extends Kit> getKits();
}
