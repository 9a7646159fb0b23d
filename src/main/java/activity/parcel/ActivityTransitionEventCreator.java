/*
 * Rebuilds ActivityTransitionEvent objects from SafeParcel-encoded parcels and makes typed arrays
 * for them, as the Parcelable.Creator contract asks. Decoding walks tagged fields up to the end
 * offset taken from the object header, filling locals that start at zero.
 */
package activity.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransitionEvent;

public final class ActivityTransitionEventCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new ActivityTransitionEvent[size];
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the absolute position where this object's fields
        // stop; the loop below must not read past it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long elapsedRealTimeNanos = 0L;
        int transitionType = 0;
        int activityType = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                activityType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                transitionType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                elapsedRealTimeNanos = SafeParcelReader.readLong(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityTransitionEvent(activityType, transitionType, elapsedRealTimeNanos);
    }
}
