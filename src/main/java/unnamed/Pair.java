/*
 * Immutable holder for two strings; either one may be null.
 */
package unnamed;

public final class Pair {

    public final String first;
    public final String second;

    public Pair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
