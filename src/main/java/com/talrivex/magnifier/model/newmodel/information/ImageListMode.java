/*
 * Describes one image by path, thumb, size, alt and desc strings, with ext defaulting to ".png".
 * CREATOR rebuilds an instance from a Parcel.
 */
package com.talrivex.magnifier.model.newmodel.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageListMode implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String  alt, width, height, thumb, path,desc;
	public String ext = ".png";
	
	public ImageListMode() {
	}
	public ImageListMode(String path) {
		this.path = path;
	}
	public static final Parcelable.Creator<ImageListMode> CREATOR = new Parcelable.Creator<ImageListMode>() {
		@Override
		public ImageListMode createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public ImageListMode[] newArray(int size) {
			return newTypedArray(size);
		}

		// Reads seven strings in a fixed order: path, thumb, ext, desc, width, height, alt. The
		// parcel must hold them in exactly this order, and reading ext overwrites the ".png"
		// default.
		public ImageListMode readFromParcel(Parcel in) {
			ImageListMode mode  = new ImageListMode();
			mode.path  = in.readString();
			mode.thumb  = in.readString();
			mode.ext  = in.readString();
			mode.desc  = in.readString();
			mode.width  = in.readString();
			mode.height  = in.readString();
			mode.alt  = in.readString();
			return mode;
		}
		public ImageListMode[] newTypedArray(int size) {
			return new ImageListMode[size];
		}
	};

}
