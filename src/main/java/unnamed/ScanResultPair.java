/*
 * Immutable holder of three strings, any of which may be null. EMPTY is one shared instance, built
 * by the no-argument constructor, with all three fields null.
 */
package unnamed;

public final class ScanResultPair {

    public static final ScanResultPair EMPTY = new ScanResultPair();

    public final String first;

    public final String second;

    public final String third;

    
    public ScanResultPair() {
        first = null;
        second = null;
        third = null;
    }

    public ScanResultPair(final String first, final String second, final String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
