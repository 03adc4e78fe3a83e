/*
 * Carries a CouponsItem through an Android Parcel, using the Parceler runtime's IdentityCollection
 * to keep object identity. writeToParcel and CREATOR each start a fresh IdentityCollection and
 * pass it to the static write and read methods. Those methods take the collection as a parameter,
 * so one collection can span a larger graph. write emits an identity number and, the first time an
 * instance is seen, its four serialized fields; read consumes the same sequence. The barcode
 * bitmap is not written.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CouponsItem$$Parcelable
    implements Parcelable, ParcelWrapper<com.t2p.developer.citymart.model.CouponsItem>
{

    private com.t2p.developer.citymart.model.CouponsItem couponsItem$$0;
    public final static android.os.Parcelable.Creator<CouponsItem$$Parcelable> CREATOR = new Creator<CouponsItem$$Parcelable>() {


        public CouponsItem$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new CouponsItem$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public CouponsItem$$Parcelable[] newArray(int size) {
            return new CouponsItem$$Parcelable[size] ;
        }

    }
    ;

    public CouponsItem$$Parcelable(com.t2p.developer.citymart.model.CouponsItem couponsItem$$2) {
        couponsItem$$0 = couponsItem$$2;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(couponsItem$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.t2p.developer.citymart.model.CouponsItem couponsItem$$1, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // getKey returns -1 for an instance not yet in the map. A repeated instance is written as
        // its existing number alone.
        int identity$$0 = identityMap$$0 .getKey(couponsItem$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(couponsItem$$1));
            // The order here (code, expiry, id, status) must match read exactly.
            parcel$$1 .writeString(couponsItem$$1 .coupon_code);
            parcel$$1 .writeString(couponsItem$$1 .expire_date);
            // Each Integer is written as a presence marker followed by its value. For example,
            // coupon_id 42 becomes 1 then 42, while null becomes -1 with no value after it, so
            // null stays distinct from every int.
            if (couponsItem$$1 .coupon_id == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(couponsItem$$1 .coupon_id);
            }
            if (couponsItem$$1 .coupon_status == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(couponsItem$$1 .coupon_status);
            }
        }
    }

    public com.t2p.developer.citymart.model.CouponsItem getParcel() {
        return couponsItem$$0;
    }

    public static com.t2p.developer.citymart.model.CouponsItem read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        // A number already in the map is a back-reference. If that number is still only reserved,
        // its object has not finished building, so the loop cannot be resolved.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$1 .get(identity$$1);
        } else {
            int key$$0 = identityMap$$1 .reserve();
            com.t2p.developer.citymart.model.CouponsItem couponsItem$$4 = new com.t2p.developer.citymart.model.CouponsItem();
            identityMap$$1 .put(key$$0, couponsItem$$4);
            couponsItem$$4 .coupon_code = parcel$$3 .readString();
            couponsItem$$4 .expire_date = parcel$$3 .readString();
            int int$$0;
            int$$0 = parcel$$3 .readInt();
            // Any negative marker is taken as null, matching the -1 that write emits. Otherwise
            // the next int is the value.
            couponsItem$$4 .coupon_id = int$$0 < 0 ?null: Integer.valueOf(parcel$$3 .readInt());
            int int$$1;
            int$$1 = parcel$$3 .readInt();
            couponsItem$$4 .coupon_status = int$$1 < 0 ?null: Integer.valueOf(parcel$$3 .readInt());
            // Stores the item under the identity number read from the stream. Later
            // back-references carrying that number then resolve to this same object.
            identityMap$$1 .put(identity$$1, couponsItem$$4);
            return couponsItem$$4;
        }
    }

    public int describeContents() {
        return  0;
    }

}
