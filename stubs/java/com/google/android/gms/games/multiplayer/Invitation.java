package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for a Play Games invitation: its id (c()) and the participant who sent it (d()).
 */
public final class Invitation implements Parcelable {
    private final String id;
    private final Participant inviter;

    public Invitation(String id, Participant inviter) {
        this.id = id;
        this.inviter = inviter;
    }

    public String c() {
        return id;
    }

    public Participant d() {
        return inviter;
    }

    @Override
    public String toString() {
        return id + " from " + inviter.f();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the id and the inviter's id and name are parcelled, while the real invitation also
        // parcels its game, participants and timestamp.
        out.writeString(id);
        out.writeString(inviter.i());
        out.writeString(inviter.f());
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            String id = in.readString();
            return new Invitation(id, new Participant(in.readString(), in.readString(), false));
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
