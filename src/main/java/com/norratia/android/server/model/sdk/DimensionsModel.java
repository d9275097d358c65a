package com.norratia.android.server.model.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Width and height map to JSON keys "w" and "h".
 */
public class DimensionsModel {
    @SerializedName("w")
    public int width = 0;

    @SerializedName("h")
    public int height = 0;

    public DimensionsModel() {
    }

    public DimensionsModel(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }

    /**
     * Two instances are equal only when both width and height match.
     */
    @Override
    public boolean equals(Object object) {
        // Check to see if the object is null
        if (object == null)
            return false;

        // Check to see if the object is itself
        if (object == this)
            return true;

        // Check to see if the object is of the correct type
        if (!(object instanceof DimensionsModel))
            return false;

        // Cast the object
        DimensionsModel otherModel = (DimensionsModel) object;

        // Return whether or not the items are identical
        return (width == otherModel.width) && (height == otherModel.height);
    }

    @Override
    public int hashCode() {
        // Consistent with equals. E.g. 720x1280 gives (1280+17)*31+720 = 40927.
        int hash = height + 17;
        hash = hash * 31 + width;
        return hash;
    }

    /**
     * Syncs this instance to the passed in instance. I.e. this instance = otherModel.
     */
    public void sync(DimensionsModel otherModel) {
        width = otherModel.width;
        height = otherModel.height;
    }
}
