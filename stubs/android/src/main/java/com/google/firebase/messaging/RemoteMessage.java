// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage, for local runs
// under Robolectric.
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * A push message: who sent it and its data. The data is a support ArrayMap, as the app casts it.
 * Build one with the public constructor (a test, or FirebaseMessagingService from a start intent).
 */
public class RemoteMessage implements Parcelable {
	private final String from;
	private final ArrayMap<String, String> data;

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = new ArrayMap<String, String>();
		this.data.putAll(data);
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeInt(data.size());
		for (int i = 0; i < data.size(); i++) {
			dest.writeString(data.keyAt(i));
			dest.writeString(data.valueAt(i));
		}
	}

	public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
		@Override
		public RemoteMessage createFromParcel(Parcel source) {
			String from = source.readString();
			ArrayMap<String, String> data = new ArrayMap<String, String>();
			for (int i = source.readInt(); i > 0; i--) {
				data.put(source.readString(), source.readString());
			}
			return new RemoteMessage(from, data);
		}

		@Override
		public RemoteMessage[] newArray(int size) {
			return new RemoteMessage[size];
		}
	};
}
