/*
 * Writes an AccountAppSettings to an Android Parcel and reads it back, wrapping the instance so it
 * can travel as a Parcelable. write and read share an IdentityCollection: an instance already
 * written in the same parcel is written again only as its identity number, and reading that
 * identity again returns the object already built. Each nullable field is written as a marker int
 * (-1 for null, 1 for present), followed by the value only when it is present. read must consume
 * ints in exactly the same order: identity, then the security marker and value, then the
 * fingerprint marker and value.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AccountAppSettings$$Parcelable implements Parcelable, ParcelWrapper<com.t2p.developer.citymart.model.AccountAppSettings> {

  private com.t2p.developer.citymart.model.AccountAppSettings accountAppSettings$$0;

  public AccountAppSettings$$Parcelable(com.t2p.developer.citymart.model.AccountAppSettings accountAppSettings$$2) {
    accountAppSettings$$0 = accountAppSettings$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write starts a fresh IdentityCollection, so identities are shared only within
    // one writeToParcel call.
    com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable.write(accountAppSettings$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.t2p.developer.citymart.model.AccountAppSettings accountAppSettings$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
    // A key other than -1 means this instance was already written into this parcel, so only its
    // identity is written and its fields are skipped.
    int identity$$0 = identityCollection$$0.getKey(accountAppSettings$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // The new identity goes first so that read can register the object under that number before
      // it reads the fields.
      parcel$$1.writeInt(identityCollection$$0.put(accountAppSettings$$1));
      // Example: with security null and fingerprint true, the ints written after the identity are
      // -1, then 1, 1.
      if (accountAppSettings$$1.security == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(accountAppSettings$$1.security);
      }
      if (accountAppSettings$$1.fingerprint == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        // The Boolean is stored as an int, 1 for true and 0 for false; read treats only 1 as true.
        parcel$$1.writeInt((accountAppSettings$$1.fingerprint ? 1 : 0));
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.t2p.developer.citymart.model.AccountAppSettings getParcel() {
    return accountAppSettings$$0;
  }

  public static final Parcelable.Creator<com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable> CREATOR = new Parcelable.Creator<com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable>() {
    @Override
    public com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // A fresh IdentityCollection per createFromParcel matches the fresh one used in
      // writeToParcel.
      return new com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable[] newArray(int size$$0) {
      return new com.t2p.developer.citymart.model.AccountAppSettings$$Parcelable[size$$0];
    }
  };

  public static com.t2p.developer.citymart.model.AccountAppSettings read(Parcel parcel$$4, IdentityCollection identityCollection$$1) {
    int identity$$1 = parcel$$4.readInt();
    if (identityCollection$$1.containsKey(identity$$1)) {
      // A reserved key means that object is still being built, so meeting it again is a reference
      // loop and reading stops with an exception.
      if (identityCollection$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return identityCollection$$1.get(identity$$1);
    }
    // The object is registered under a reserved key before its fields are read, so a repeated
    // identity encountered while filling it is detected as a loop.
    int key$$0 = identityCollection$$1.reserve();
    com.t2p.developer.citymart.model.AccountAppSettings accountAppSettings$$3 = new com.t2p.developer.citymart.model.AccountAppSettings();
    identityCollection$$1.put(key$$0, accountAppSettings$$3);
    // The marker is read first, and the value int is read only when the marker is not negative,
    // which keeps the stream aligned with write's null case.
    accountAppSettings$$3.security = parcel$$4.readInt() < 0
        ? null : parcel$$4.readInt();
    accountAppSettings$$3.fingerprint = parcel$$4.readInt() < 0
        ? null : parcel$$4.readInt() == 1;
    // Registering under the identity read from the parcel lets later references to that identity
    // return this same object.
    identityCollection$$1.put(identity$$1, accountAppSettings$$3);
    return accountAppSettings$$3;
  }
}
