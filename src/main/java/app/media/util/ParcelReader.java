/*
 * Read side that ParcelCreatorCompat delegates every object read and array allocation to.
 */
package app.media.util;

import android.os.Parcel;

/**
 * Reads one object of type T from a parcel; the class loader may be null.
 */
public interface ParcelReader<T> {
    T read(Parcel source, ClassLoader loader);

    T[] newArray(int size);
}
