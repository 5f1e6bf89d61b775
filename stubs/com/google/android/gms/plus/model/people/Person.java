/*
 * A constructible class, where Play services' Person is an interface filled by the service.
 */
package com.google.android.gms.plus.model.people;

/** Stand-in for a Google+ person of Google Play services, which can't be had here. */
public class Person {

	private final String mId;
	private final String mDisplayName;
	private final Image mImage;

	/** imageUrl is null for a person without a photo. */
	public Person(String id, String displayName, String imageUrl) {
		mId = id;
		mDisplayName = displayName;
		mImage = new Image(imageUrl);
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Image getImage() {
		return mImage;
	}

	public static class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public boolean hasUrl() {
			return mUrl != null;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
