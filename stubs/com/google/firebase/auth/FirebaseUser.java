/*
 * Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): the signed-in user's id, name,
 * e-mail and picture, as the Google account gave them.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

	private final String uid, displayName, email, photoUrl;

	FirebaseUser(String uid, String displayName, String email, String photoUrl) {
		this.uid = uid;
		this.displayName = displayName;
		this.email = email;
		this.photoUrl = photoUrl;
	}

	public String getUid() {
		return uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public Uri getPhotoUrl() {
		return photoUrl == null ? null : Uri.parse(photoUrl);
	}
}
