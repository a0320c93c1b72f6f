/*
 * Immutable holder of six string fields for one provider entry. The constructor takes them in
 * name, url, hash, date, provider, label order, which differs from the declaration order.
 */
package unnamed;

final class ProviderRecord {
    public final String date;
    public final String hash;
    public final String label;
    public final String name;
    public final String provider;
    public final String url;

    public ProviderRecord(String name, String url, String hash, String date, String provider, String label) {
        this.name = name;
        this.url = url;
        this.hash = hash;
        this.date = date;
        this.provider = provider;
        this.label = label;
    }
}
