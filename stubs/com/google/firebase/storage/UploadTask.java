/*
 * Stand-in for Firebase Cloud Storage's UploadTask (see FirebaseStorage): copies the content at a Uri into the
 * bucket, then reports its progress and completes.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

	public static class TaskSnapshot {
		private final long transferred, total;

		TaskSnapshot(long transferred, long total) {
			this.transferred = transferred;
			this.total = total;
		}

		public long getBytesTransferred() {
			return transferred;
		}

		public long getTotalByteCount() {
			return total;
		}
	}

	/**
	 * Copies on the calling thread and completes before returning, where the library uploads in
	 * the background with repeated progress reports.
	 */
	UploadTask(StorageReference ref, Uri uri) {
		super(new TaskCompletionSource<TaskSnapshot>());
		File f = ref.file();
		f.getParentFile().mkdirs();
		long n = 0;
		try (InputStream in = ref.storage.app.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(f)) {
			byte[] buf = new byte[8192];
			for (int r; (r = in.read(buf)) > 0; n += r) out.write(buf, 0, r);
		} catch (IOException | RuntimeException e) {
			f.delete();
			source.setException(e);
			return;
		}
		progress(new TaskSnapshot(n, n));
		source.setResult(new TaskSnapshot(n, n));
	}
}
