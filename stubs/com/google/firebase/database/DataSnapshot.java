/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a read-only copy of a node.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

	private final DatabaseReference ref;
	private final Object value;

	DataSnapshot(DatabaseReference ref, Object value) {
		this.ref = ref;
		this.value = value;
	}

	public String getKey() {
		return ref.getKey();
	}

	public DatabaseReference getRef() {
		return ref;
	}

	public Object getValue() {
		return Mapper.plain(value);
	}

	public <T> T getValue(Class<T> valueType) {
		return Mapper.convert(value, valueType);
	}

	public DataSnapshot child(String path) {
		return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, Query.split(path)));
	}

	public long getChildrenCount() {
		return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
	}

	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> list = new ArrayList<>();
		if (value instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) list.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
		return list;
	}
}
