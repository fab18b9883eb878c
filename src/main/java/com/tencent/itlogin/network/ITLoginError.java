/*
 * Carries the outcome of a login or key request: a status, a message, a key and a device id. It is
 * Parcelable so it can travel in Intents and Bundles. writeToParcel and the Parcel constructor
 * must keep the same field order, and CREATOR rebuilds instances through that constructor.
 */
package com.tencent.itlogin.network;

import android.os.Parcel;
import android.os.Parcelable;

public final class ITLoginError implements Parcelable {

	/**
	 * Only read or written here and during parcelling; defaults to 0.
	 */
	private int device_id;
	/**
	 * Key and message start empty, so a freshly made instance carries no null strings.
	 */
	private String key = "";
	private String msg = "";
	/**
	 *  0 成功，其他为失败
	 */
	private int status_id = -1;

	public static final Parcelable.Creator<ITLoginError> CREATOR = new Parcelable.Creator<ITLoginError>() {

		@Override
		public ITLoginError createFromParcel(Parcel parcel) {
			// Delegates to the Parcel constructor, so the read order is defined in one place.
			return readFromParcel(parcel);
		}

		@Override
		public ITLoginError[] newArray(int arg0) {
			return newTypedArray(arg0);
		}

		public ITLoginError readFromParcel(Parcel parcel) {
			return new ITLoginError(parcel);
		}

		public ITLoginError[] newTypedArray(int arg0) {
			return new ITLoginError[arg0];
		}
	};

	public ITLoginError() {}

	public ITLoginError(Parcel parcel) {
		// Reads in the order that writeToParcel writes: status, message, key, device id. Changing
		// either side alone would scramble the fields.
		status_id = parcel.readInt();
		msg = parcel.readString();
		key = parcel.readString();
		device_id = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getDevice_id() {
		return device_id;
	}

	public String getKey() {
		return key;
	}

	public String getMsg() {
		return msg;
	}

	public int getStatus_id() {
		return status_id;
	}

	public void setDevice_id(int paramInt) {
		device_id = paramInt;
	}

	public void setKey(String paramString) {
		key = paramString;
	}

	public void setMsg(String paramString) {
		msg = paramString;
	}

	public void setStatus_id(int paramInt) {
		status_id = paramInt;
	}

	@Override
	public void writeToParcel(Parcel parcel, int paramInt) {
		parcel.writeInt(status_id);
		parcel.writeString(msg);
		parcel.writeString(key);
		parcel.writeInt(device_id);
	}
}
