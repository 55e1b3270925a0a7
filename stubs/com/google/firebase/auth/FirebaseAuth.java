/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this build does not have.
 * Only the members the app calls. A sign-in service of the app's process (a new Application is a new
 * process): signInWithCredential signs in the user that a Google credential names (see AuthCredential),
 * signOut signs out; results come as Play services Tasks and state listeners are told on the main thread.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

	public interface AuthStateListener {
		void onAuthStateChanged(FirebaseAuth auth);
	}

	private static FirebaseAuth instance;
	private static Object instanceApp;

	private FirebaseUser user;
	private final List<AuthStateListener> listeners = new ArrayList<>();

	public static synchronized FirebaseAuth getInstance() {
		Object app = ActivityThread.currentApplication();
		if (instance == null || instanceApp != app) {
			instance = new FirebaseAuth();
			instanceApp = app;
		}
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return user;
	}

	public String getUid() {
		return user == null ? null : user.getUid();
	}

	public void addAuthStateListener(AuthStateListener listener) {
		listeners.add(listener);
		tell(listener);
	}

	public void removeAuthStateListener(AuthStateListener listener) {
		listeners.remove(listener);
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		final FirebaseUser signedIn;
		try {
			signedIn = credential.user();
		} catch (Exception e) {
			return Tasks.forException(e);
		}
		user = signedIn;
		for (AuthStateListener l : listeners) tell(l);
		return Tasks.forResult(new AuthResult() {
			@Override
			public FirebaseUser getUser() {
				return signedIn;
			}
		});
	}

	public void signOut() {
		if (user == null) return;
		user = null;
		for (AuthStateListener l : listeners) tell(l);
	}

	private void tell(AuthStateListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
	}
}
