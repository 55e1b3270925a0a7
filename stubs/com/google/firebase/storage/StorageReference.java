/*
 * Stand-in for Firebase Cloud Storage's StorageReference (see FirebaseStorage): a path in the bucket.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

	final FirebaseStorage storage;
	final String path;

	StorageReference(FirebaseStorage storage, String path) {
		this.storage = storage;
		this.path = path;
	}

	public StorageReference child(String pathString) {
		String p = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
		return new StorageReference(storage, p);
	}

	public UploadTask putFile(Uri uri) {
		return new UploadTask(this, uri);
	}

	public Task<Uri> getDownloadUrl() {
		File f = file();
		return f.isFile() ? Tasks.forResult(Uri.fromFile(f)) : Tasks.<Uri>forException(notFound());
	}

	public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
		if (!file().isFile()) return Tasks.forException(notFound());
		synchronized (storage.metadata) {
			StorageMetadata merged = storage.metadata.get(path);
			if (merged != null) metadata = merged.with(metadata);
			storage.metadata.put(path, metadata);
		}
		return Tasks.forResult(metadata);
	}

	File file() {
		return new File(storage.bucket, path);
	}

	private Exception notFound() {
		return new FileNotFoundException("Object does not exist at location: " + path);
	}
}
