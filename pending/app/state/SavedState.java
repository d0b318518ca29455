/*
 * Base Parcelable for saved UI state that carries a parent state. A shared emptyState object
 * stands for "no parent state": values pass through it on the way in and out of a Parcel, so
 * superState is null only when there is no parent.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.z_2;

public abstract class SavedState implements Parcelable {
    public static final EmptySavedState emptyState = new EmptySavedState();
    public static final Creator<SavedState> CREATOR = new z_2(7);
    public final Parcelable superState;

    /**
     * Zero tells the platform this state holds no file descriptors.
     */
    public final int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.superState, flags);
    }

    public SavedState() {
        this.superState = null;
    }

    /**
     * Passing emptyState stores null, so writeToParcel writes a null parcelable for it.
     */
    public SavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        } else {
            if (superState == emptyState) {
                superState = null;
            }

            this.superState = superState;
        }
    }

    /**
     * A null read back from the Parcel becomes emptyState, so the field is never null after
     * unparceling.
     */
    public SavedState(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        if (state == null) {
            state = emptyState;
        }

        this.superState = state;
    }
}
