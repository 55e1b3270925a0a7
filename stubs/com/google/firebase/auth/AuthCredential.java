/*
 * Stand-in for Firebase Authentication's AuthCredential (see FirebaseAuth). A Google credential holds the
 * account's ID token, a JWT whose claims name the account: sub (the id, used as the user's uid), name, email
 * and picture. Firebase's server reads the same claims; here they are read without checking the signature,
 * and a token that is not such a JWT fails the sign-in.
 */
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AuthCredential {

	private final String idToken;

	AuthCredential(String idToken) {
		this.idToken = idToken;
	}

	FirebaseUser user() throws Exception {
		String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
		if (parts.length < 2) throw new IllegalArgumentException("The supplied auth credential is malformed");
		byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
		return new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
				claims.optString("email", null), claims.optString("picture", null));
	}
}
