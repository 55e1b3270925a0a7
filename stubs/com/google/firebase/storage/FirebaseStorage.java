/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which this build does not have.
 * Only the members the app calls. Its bucket is a folder under the app's files folder: putFile copies the file
 * there, getDownloadUrl gives the stored file's address (a file:// Uri), updateMetadata keeps the metadata.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

	private static FirebaseStorage instance;

	final Application app;
	final File bucket;
	final Map<String, StorageMetadata> metadata = new HashMap<>();

	private FirebaseStorage(Application app) {
		this.app = app;
		bucket = new File(app.getFilesDir(), "firebase-storage");
	}

	public static synchronized FirebaseStorage getInstance() {
		Application app = ActivityThread.currentApplication();
		if (instance == null || instance.app != app) instance = new FirebaseStorage(app);
		return instance;
	}

	public StorageReference getReference() {
		return new StorageReference(this, "");
	}
}
