/*
 * Coupon data that Android can pass between components as a Parcelable: thumbnail and image URLs
 * with their sizes, image name, link, validity start and end, code, amount, type and description.
 * String fields stay in their received URL-encoded form, and each getter decodes its field with
 * UTF-8 on every call. The Parcel constructor and writeToParcel must move fields in the same
 * order, because a Parcel holds values only by position.
 */
package com.brametro.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brametro.Utils.CURLDecoder;

public class ResCoupon implements Parcelable {

    public int id;
    public String thumbUrl;
    public int thumbWidth;
    public int thumbHeight;
    public String imgUrl;
    public int imgWidth;
    public int imgHeight;
    public String imgName;
    public String link;
    public String startDateTime;
    public String endDateTime;
    public String code;
    public int amount;
    public int type;
    public String description;

    public ResCoupon() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means putting it
     * at the same position in both methods; otherwise every later field is read from the wrong
     * slot.
     */
    protected ResCoupon(Parcel in) {
        id = in.readInt();
        thumbUrl = in.readString();
        thumbWidth = in.readInt();
        thumbHeight = in.readInt();
        imgUrl = in.readString();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        imgName = in.readString();
        link = in.readString();
        startDateTime = in.readString();
        endDateTime = in.readString();
        code = in.readString();
        amount = in.readInt();
        type = in.readInt();
        description = in.readString();
    }

    /**
     * Android's Parcelable mechanism finds this static field by the name CREATOR to rebuild
     * instances, and newArray lets it allocate arrays of the right type.
     */
    public static final Creator<ResCoupon> CREATOR = new Creator<ResCoupon>() {
        @Override
        public ResCoupon createFromParcel(Parcel in) {
            return new ResCoupon(in);
        }

        @Override
        public ResCoupon[] newArray(int size) {
            return new ResCoupon[size];
        }
    };

    /**
     * Returns the decoded form of the raw field and decodes again on each call. The raw, encoded
     * value is what gets stored and parceled.
     */
    public String getThumbUrl() {
        return CURLDecoder.decode(thumbUrl, CURLDecoder.CHARSET_UTF8);
    }

    public String getImgUrl() {
        return CURLDecoder.decode(imgUrl, CURLDecoder.CHARSET_UTF8);
    }

    public String getImgName() {
        return CURLDecoder.decode(imgName, CURLDecoder.CHARSET_UTF8);
    }

    public String getLink() {
        return CURLDecoder.decode(link, CURLDecoder.CHARSET_UTF8);
    }

    public String getStartDateTime() {
        return CURLDecoder.decode(startDateTime, CURLDecoder.CHARSET_UTF8);
    }

    public String getEndDateTime() {
        return CURLDecoder.decode(endDateTime, CURLDecoder.CHARSET_UTF8);
    }

    public String getCode() {
        return CURLDecoder.decode(code, CURLDecoder.CHARSET_UTF8);
    }

    public String getDescription() {
        return CURLDecoder.decode(description, CURLDecoder.CHARSET_UTF8);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw, still-encoded strings, so a rebuilt copy decodes through its getters
        // exactly as the original did.
        dest.writeInt(id);
        dest.writeString(thumbUrl);
        dest.writeInt(thumbWidth);
        dest.writeInt(thumbHeight);
        dest.writeString(imgUrl);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeString(imgName);
        dest.writeString(link);
        dest.writeString(startDateTime);
        dest.writeString(endDateTime);
        dest.writeString(code);
        dest.writeInt(amount);
        dest.writeInt(type);
        dest.writeString(description);
    }
}
