/*
 * Adapts a ParcelReader to Android's class-loader-aware creator, so every read, with or without a
 * loader, and every array allocation is passed to the one reader.
 */
package app.media.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for API 13 and later, where the class loader of the parcel is passed on.
 */
final class ParcelCreatorCompat<T> implements Parcelable.ClassLoaderCreator<T> {
    private final ParcelReader<T> reader;

    ParcelCreatorCompat(ParcelReader<T> reader) {
        this.reader = reader;
    }

    /**
     * Used when no loader is supplied; the reader then receives null as its loader and must handle
     * that.
     */
    @Override
    public T createFromParcel(Parcel source) {
        return reader.read(source, null);
    }

    @Override
    public T createFromParcel(Parcel source, ClassLoader loader) {
        return reader.read(source, loader);
    }

    @Override
    public T[] newArray(int size) {
        return reader.newArray(size);
    }
}
