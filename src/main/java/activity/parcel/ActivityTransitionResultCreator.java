/*
 * Rebuilds ActivityTransitionResult objects from SafeParcel-encoded parcels, reading field 1 as a
 * list of ActivityTransitionEvent, each decoded through that class's CREATOR, and field 2 as a
 * Bundle of extras. Fields missing from the parcel reach the constructor as null.
 */
package activity.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.ArrayList;

public final class ActivityTransitionResultCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList events = null;
        Bundle extras = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                events = SafeParcelReader.createTypedList(parcel, header, ActivityTransitionEvent.CREATOR);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                extras = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Fails the decode if reading did not stop exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityTransitionResult(events, extras);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new ActivityTransitionResult[size];
    }
}
