/*
 * Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase). The in-memory tree never
 * fails, so none is made; firebase-ui's lists only pass it on.
 */
package com.google.firebase.database;

public class DatabaseError {

	private final String message;

	private DatabaseError(String message) {
		this.message = message;
	}

	public DatabaseException toException() {
		return new DatabaseException("Firebase Database error: " + message);
	}
}
