package unnamed;

/**
 * One identity as the list shows it. validity: 1 valid, 2 pending (no certificate yet), 3 no longer valid.
 */
public final class IdentityItem {

    public final long id;
    public final String uuid;
    public final String name;
    public final int color;
    public final long validity;

    public IdentityItem(long id, String uuid, String name, int color, long validity) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.color = color;
        this.validity = validity;
    }
}
