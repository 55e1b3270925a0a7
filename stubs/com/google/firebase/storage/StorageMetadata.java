/*
 * Stand-in for Firebase Cloud Storage's StorageMetadata (see FirebaseStorage): custom key-value metadata.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only custom pairs; the library's class also holds content type, size and more.
 */
public class StorageMetadata {

	private final Map<String, String> custom;

	private StorageMetadata(Map<String, String> custom) {
		this.custom = custom;
	}

	StorageMetadata with(StorageMetadata changes) {
		Map<String, String> m = new HashMap<>(custom);
		m.putAll(changes.custom);
		return new StorageMetadata(m);
	}

	public static class Builder {
		private final Map<String, String> custom = new HashMap<>();

		public Builder setCustomMetadata(String key, String value) {
			custom.put(key, value);
			return this;
		}

		public StorageMetadata build() {
			return new StorageMetadata(new HashMap<>(custom));
		}
	}
}
