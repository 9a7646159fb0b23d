/*
 * Rebuilds ActivityTransitionRequest objects from SafeParcel-encoded parcels. Field 1 is a list of
 * ActivityTransition, field 2 a tag string, field 3 a list of ClientIdentity and field 4 an
 * attribution tag. Each nested list is decoded with its element type's own CREATOR, and any field
 * not sent stays null.
 */
package activity.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new ActivityTransitionRequest[size];
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList transitions = null;
        String tag = null;
        String attributionTag = null;
        ArrayList clientIdentities = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                transitions = SafeParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
            } else if (fieldId == 2) {
                tag = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                clientIdentities = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                attributionTag = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field-id order (1, 2, 3, 4), not the order in which the locals are
        // declared.
        return new ActivityTransitionRequest(transitions, tag, clientIdentities, attributionTag);
    }
}
