/*
 * Stand-in for the holders that ParcelWrapperCreator rebuilds: a wrapper around the object read from a parcel.
 */
package unnamed;

final class ParcelHolders {
    static final class ParcelWrapper {
        final Object parcel;

        ParcelWrapper(Object parcel) {
            this.parcel = parcel;
        }
    }
}
