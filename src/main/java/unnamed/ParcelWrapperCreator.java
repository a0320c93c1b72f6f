/*
 * Parcelable creator for ParcelWrapper whose interface methods both forward to public helpers.
 */
package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelWrapperCreator implements Parcelable.Creator<ParcelHolders.ParcelWrapper> {

  @Override
  public final ParcelHolders.ParcelWrapper[] newArray(int size) {
    return ParcelWrapperCreator.this.newArray2(size);
  }

  @Override
  public final ParcelHolders.ParcelWrapper createFromParcel(Parcel in) {
    return ParcelWrapperCreator.this.readFromParcel(in);
  }

  public final ParcelHolders.ParcelWrapper readFromParcel(Parcel source) {
    // From API level 21 the wrapped value is read as a Parcelable with no class loader given;
    // earlier levels read a strong binder, so the writer must use the matching call for the same
    // level.
    Object parcel = Build.VERSION.SDK_INT >= 21 ? source.readParcelable((ClassLoader) null) : source.readStrongBinder();
    return new ParcelHolders.ParcelWrapper(parcel);
  }

  public final ParcelHolders.ParcelWrapper[] newArray2(int size) {
    return new ParcelHolders.ParcelWrapper[size];
  }
}
