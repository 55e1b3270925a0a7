/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in the tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

	DatabaseReference(FirebaseDatabase db, List<String> path) {
		super(db, path, null, null, 0);
	}

	public DatabaseReference child(String pathString) {
		List<String> p = new ArrayList<>(path);
		p.addAll(split(pathString));
		return new DatabaseReference(db, p);
	}

	public DatabaseReference push() {
		return child(db.pushKey());
	}

	public String getKey() {
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	public Task<Void> setValue(Object value) {
		db.write(path, Mapper.serialize(value));
		return Tasks.forResult(null);
	}

	public Task<Void> removeValue() {
		return setValue(null);
	}

	public void runTransaction(Transaction.Handler handler) {
		db.transaction(this, handler);
	}
}
