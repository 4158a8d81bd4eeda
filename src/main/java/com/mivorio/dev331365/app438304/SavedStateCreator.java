/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState objects from a parcel and makes typed
 * arrays of them, so saved panel state can be restored.
 */
package com.mivorio.dev331365.app438304;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    SavedStateCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
