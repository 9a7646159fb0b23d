/*
 * Rebuilds DetectedActivity objects from SafeParcel-encoded parcels, where field 1 is the activity
 * type and field 2 the confidence, and creates typed DetectedActivity arrays.
 */
package activity.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.DetectedActivity;

public final class DetectedActivityCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Both ints default to 0 when their field is absent from the parcel.
        int activityType = 0;
        int confidence = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                activityType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                confidence = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new DetectedActivity(activityType, confidence);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new DetectedActivity[size];
    }
}
