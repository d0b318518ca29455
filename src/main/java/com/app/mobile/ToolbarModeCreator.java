/*
 * Recreates PaperSize enum values from a parcel by reading their ordinal; an ordinal outside the
 * values array throws ArrayIndexOutOfBoundsException.
 */
package com.app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public final class ToolbarModeCreator implements Parcelable.Creator<PaperSize>
{
    @Override
    public PaperSize createFromParcel(Parcel in)
    {
        return PaperSize.values()[in.readInt()];
    }

    @Override
    public PaperSize[] newArray(int size)
    {
        return new PaperSize[size];
    }
}
