/*
 * Wraps an OffersItem so it can travel in an Android Parcel, writing and reading its fields in one
 * fixed order. An IdentityCollection, created fresh for each top-level write or read, gives every
 * instance an integer id; an instance already seen is written as its id alone, and on reading that
 * id returns the object built earlier. Nullable numbers and the tag list are preceded by a marker
 * int, so null survives the round trip.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OffersItem$$Parcelable
    implements Parcelable, ParcelWrapper<com.t2p.developer.citymart.model.OffersItem>
{

    /**
     * Android looks up this static field to rebuild the wrapper; each createFromParcel starts its
     * own identity map, so ids from one parcel are never matched against another.
     */
    public static final Parcelable.Creator<OffersItem$$Parcelable> CREATOR = new Parcelable.Creator<OffersItem$$Parcelable>() {


        @Override
        public OffersItem$$Parcelable createFromParcel(Parcel parcel) {
            return new OffersItem$$Parcelable(OffersItem$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public OffersItem$$Parcelable[] newArray(int size) {
            return new OffersItem$$Parcelable[size] ; 
        }

    } ; 
    private com.t2p.developer.citymart.model.OffersItem offersItem$$0;

    public OffersItem$$Parcelable(com.t2p.developer.citymart.model.OffersItem offersItem$$2) {
        offersItem$$0 = offersItem$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        OffersItem$$Parcelable.write(offersItem$$0, parcel$$0, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format; read must consume the same values in the same
     * order, or every later field would be taken from the wrong position.
     */
    public static void write(com.t2p.developer.citymart.model.OffersItem offersItem$$2, Parcel parcel$$1, int flags$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1 .getKey( offersItem$$2 ); 
        if (identity$$1 != -1) {
            // Seen before within this write: only its id is written, which read resolves through
            // containsKey.
            parcel$$1 .writeInt( identity$$1 ); 
        } else {
            identity$$1 = identityMap$$1 .put( offersItem$$2 ); 
            parcel$$1 .writeInt( identity$$1 ); 
            parcel$$1 .writeString( offersItem$$2 .expire_date ); 
            parcel$$1 .writeString( offersItem$$2 .promotion_title ); 
            parcel$$1 .writeString( offersItem$$2 .product_pic ); 
            // A marker of -1 means null; otherwise 1 is written and then the value, so a real
            // negative count such as -5 still round-trips, because the marker, not the value,
            // decides.
            if (offersItem$$2 .coupon_count == null) {
                parcel$$1 .writeInt( -1 ); 
            } else {
                parcel$$1 .writeInt( 1 ); 
                parcel$$1 .writeInt( offersItem$$2 .coupon_count.intValue() ); 
            }
            if (offersItem$$2 .promotion_id == null) {
                parcel$$1 .writeInt( -1 ); 
            } else {
                parcel$$1 .writeInt( 1 ); 
                parcel$$1 .writeInt( offersItem$$2 .promotion_id.intValue() ); 
            }
            if (offersItem$$2 .promotion_tag == null) {
                parcel$$1 .writeInt( -1 ); 
            } else {
                // Unlike the Integer fields, the marker here is the list size: two tags are
                // written as 2 followed by both strings, and an empty list as 0, which read turns
                // back into an empty list rather than null.
                parcel$$1 .writeInt( offersItem$$2 .promotion_tag.size() ); 
                for (java.lang.String string$$1 : offersItem$$2 .promotion_tag) {
                    parcel$$1 .writeString( string$$1 ); 
                }
            }
            if (offersItem$$2 .storevalue_count == null) {
                parcel$$1 .writeInt( -1 ); 
            } else {
                parcel$$1 .writeInt( 1 ); 
                parcel$$1 .writeInt( offersItem$$2 .storevalue_count.intValue() ); 
            }
            parcel$$1 .writeString( offersItem$$2 .product_name ); 
        }
    }

    @Override
    public com.t2p.developer.citymart.model.OffersItem getParcel() {
        return offersItem$$0;
    }

    public static com.t2p.developer.citymart.model.OffersItem read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$2 .readInt(); 
        if (identityMap$$2 .containsKey( identity$$2 )) {
            // A key that is still only reserved belongs to an object whose build has not finished,
            // so meeting it again means an instance loop and reading stops with
            // ParcelerRuntimeException.
            if (identityMap$$2 .isReserved( identity$$2 )) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$2 .get( identity$$2 );
        } else {
            int identity$$3 = identityMap$$2 .reserve(); 
            com.t2p.developer.citymart.model.OffersItem offersItem$$3 = new com.t2p.developer.citymart.model.OffersItem(); 
            // The new instance is registered before its fields are read, so its id is already
            // known while the rest of the record is consumed.
            identityMap$$2 .put( identity$$3 , offersItem$$3 ); 
            offersItem$$3 .expire_date = parcel$$2 .readString(); 
            offersItem$$3 .promotion_title = parcel$$2 .readString(); 
            offersItem$$3 .product_pic = parcel$$2 .readString(); 
            int int$$1 = parcel$$2 .readInt(); 
            // Any negative marker, not only -1, yields null and skips the value read.
            offersItem$$3 .coupon_count = (int$$1 < 0 ? null : parcel$$2 .readInt()); 
            int int$$2 = parcel$$2 .readInt(); 
            offersItem$$3 .promotion_id = (int$$2 < 0 ? null : parcel$$2 .readInt()); 
            int int$$3 = parcel$$2 .readInt(); 
            java.util.ArrayList<java.lang.String> list$$1; 
            if (int$$3 < 0) {
                list$$1 = null; 
            } else {
                list$$1 = new java.util.ArrayList<java.lang.String>(int$$3); 
                for (int int$$4 = 0; int$$4 < int$$3; int$$4 += 1) {
                    java.lang.String string$$2 = parcel$$2 .readString(); 
                    list$$1 .add( string$$2 ); 
                }
            }
            offersItem$$3 .promotion_tag = list$$1; 
            int int$$5 = parcel$$2 .readInt(); 
            offersItem$$3 .storevalue_count = (int$$5 < 0 ? null : parcel$$2 .readInt()); 
            offersItem$$3 .product_name = parcel$$2 .readString(); 
            // Also stored under the id read from the parcel, which is the key containsKey checks
            // for later back references.
            identityMap$$2 .put( identity$$2 , offersItem$$3 ); 
            return offersItem$$3; 
        }
    }

}
