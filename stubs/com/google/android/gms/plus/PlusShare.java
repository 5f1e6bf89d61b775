/*
 * Ignores the activity and sets no package, unlike Google+ sharing, which targets its app.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google+ sharing of Google Play services, which can't be had here: an ACTION_SEND
 * intent carrying the text, the type and the link (as its data).
 */
public class PlusShare {

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);
		private String mType;
		private Uri mContentUrl;

		public Builder(Activity activity) {
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String type) {
			mType = type;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Intent getIntent() {
			return mIntent.setDataAndType(mContentUrl, mType);
		}
	}
}
