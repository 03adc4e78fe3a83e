/*
 * Wraps a PrivilegeItem so it can travel in an Android Parcel. The write and read methods must
 * handle the same fields in the same order. Each instance is registered in an IdentityCollection
 * under an integer key, so an instance already seen is written or resolved as just that key.
 * CREATOR rebuilds the wrapper by calling read with a fresh collection.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PrivilegeItem$$Parcelable implements Parcelable, ParcelWrapper<PrivilegeItem> {

    /**
     * The wrapped item: set by the constructor and returned unchanged by getParcel.
     */
    private PrivilegeItem privilegeItem$$0;

    public PrivilegeItem$$Parcelable(PrivilegeItem item) {
        privilegeItem$$0 = item;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection for each top-level write, so keys are only shared within this
        // one parcel.
        write(privilegeItem$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PrivilegeItem item, Parcel parcel, int flags, IdentityCollection collection) {
        // -1 means this instance has not been written yet; any other value is the key it was given
        // earlier.
        int key = collection.getKey(item);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // The new key is written before the fields, so read can register the instance under it
            // before reading them.
            parcel.writeInt(collection.put(item));
            parcel.writeString(item.unit_name);
            // The nullable Integer takes a flag int, -1 for null and 1 otherwise, followed by the
            // value only when it is present.
            if (item.privilege_id == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(item.privilege_id);
            }
            // The string order here must match the assignment order in read, or fields come back
            // swapped.
            parcel.writeString(item.expire_date);
            parcel.writeString(item.privilege_code);
            parcel.writeString(item.privilege_count);
            parcel.writeString(item.privilege_desc);
            parcel.writeString(item.privilege_name);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no special content flags.
        return 0;
    }

    @Override
    public PrivilegeItem getParcel() {
        return privilegeItem$$0;
    }

    public static final Parcelable.Creator<PrivilegeItem$$Parcelable> CREATOR = new Parcelable.Creator<PrivilegeItem$$Parcelable>() {
        @Override
        public PrivilegeItem$$Parcelable createFromParcel(Parcel parcel) {
            // Like write, unparceling starts with an empty collection, so keys only resolve within
            // this parcel.
            return new PrivilegeItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PrivilegeItem$$Parcelable[] newArray(int size) {
            return new PrivilegeItem$$Parcelable[size];
        }
    };

    public static PrivilegeItem read(Parcel parcel, IdentityCollection collection) {
        int key = parcel.readInt();
        // A key that was seen before gives back the same instance, which keeps shared references
        // shared.
        if (collection.containsKey(key)) {
            // A key that is reserved but not yet filled points to an instance that is still being
            // built, which is a reference cycle that cannot be resolved here.
            if (collection.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return collection.get(key);
        } else {
            // The slot is reserved and the empty item stored before its fields are read.
            int reservedKey = collection.reserve();
            PrivilegeItem item = new PrivilegeItem();
            collection.put(reservedKey, item);
            item.unit_name = parcel.readString();
            // The first readInt is the null flag written above; the second is read only when the
            // flag is not negative. For example, the sequence 1 then 42 yields 42, and -1 yields
            // null with nothing more read.
            item.privilege_id = parcel.readInt() < 0 ? null : parcel.readInt();
            item.expire_date = parcel.readString();
            item.privilege_code = parcel.readString();
            item.privilege_count = parcel.readString();
            item.privilege_desc = parcel.readString();
            item.privilege_name = parcel.readString();
            // Registers the finished item under the key read from the parcel, so later references
            // to that key get this instance.
            collection.put(key, item);
            return item;
        }
    }
}
