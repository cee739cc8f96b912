/*
 * Holds one piece of extra information: an id, localization codes for its name and description, a
 * multimedia string and an icon. It can travel between Android components either as Serializable
 * or as Parcelable. Name and description are resolved through Localization.tf each time they are
 * read, so only the codes are stored and parcelled. The Parcel constructor and CREATOR rebuild an
 * instance from the values that writeToParcel writes.
 */
package pt.beware.RouteCore;

import android.os.Parcel;
import android.os.Parcelable;

import com.renleren.common.extensions.OtherExtensionsKt;

import java.io.Serializable;

import pt.beware.common.Localization;

public class AdditionalInfo implements Serializable, Parcelable {

	private int id;
	protected String nameCode;
	protected String descriptionCode;
	private String multimedia;
    private String icon;

    public String getName() {
		return Localization.tf(nameCode);
	}

	public String getDescription() {
		return Localization.tf(descriptionCode);
	}

	public AdditionalInfo () {}

	public AdditionalInfo(int id, String nameCode, String descriptionCode, String multimedia, String icon) {
		this.id = id;
		this.nameCode = nameCode;
		this.descriptionCode = descriptionCode;
		this.multimedia = multimedia;
        this.icon = icon;
    }

	public String getMultimedia() {
		return multimedia;
	}

    public String getIcon() {
        return OtherExtensionsKt.trimToNull(icon);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected AdditionalInfo(Parcel in) {
        id = in.readInt();
        nameCode = in.readString();
        descriptionCode = in.readString();
        multimedia = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameCode);
        dest.writeString(descriptionCode);
        dest.writeString(multimedia);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdditionalInfo> CREATOR = new Creator<AdditionalInfo>() {
        @Override
        public AdditionalInfo createFromParcel(Parcel in) {
            return new AdditionalInfo(in);
        }

        @Override
        public AdditionalInfo[] newArray(int size) {
            return new AdditionalInfo[size];
        }
    };
}
