/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): a place in the tree, optionally
 * ordered by a child, kept to the children whose child equals a number, and to the last few.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

	final FirebaseDatabase db;
	final List<String> path;
	private final String orderBy;
	private final Double equal;
	private final int limitLast;

	Query(FirebaseDatabase db, List<String> path, String orderBy, Double equal, int limitLast) {
		this.db = db;
		this.path = path;
		this.orderBy = orderBy;
		this.equal = equal;
		this.limitLast = limitLast;
	}

	public Query orderByChild(String child) {
		return new Query(db, path, child, equal, limitLast);
	}

	public Query equalTo(double value) {
		return new Query(db, path, orderBy, value, limitLast);
	}

	public Query limitToLast(int limit) {
		return new Query(db, path, orderBy, equal, limit);
	}

	public DatabaseReference getRef() {
		return new DatabaseReference(db, path);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		db.listen(this, listener, false, false);
		return listener;
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		db.listen(this, listener, false, true);
	}

	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		db.listen(this, listener, true, false);
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		db.unlisten(listener, false);
	}

	public void removeEventListener(ChildEventListener listener) {
		db.unlisten(listener, true);
	}

	static List<String> split(String path) {
		List<String> keys = new ArrayList<>();
		for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
		return keys;
	}

	/** what this query sees of the tree: the node itself, or its chosen children in the query's order */
	@SuppressWarnings("unchecked")
	Object view(Object root) {
		Object node = FirebaseDatabase.at(root, path);
		if (orderBy == null && equal == null && limitLast == 0) return node;
		if (!(node instanceof Map)) return null;
		List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
		if (orderBy != null) {
			List<String> by = split(orderBy);
			list.sort((a, b) -> compare(FirebaseDatabase.at(a.getValue(), by), FirebaseDatabase.at(b.getValue(), by)));
			if (equal != null) list.removeIf(e -> {
				Object v = FirebaseDatabase.at(e.getValue(), by);
				return !(v instanceof Number) || ((Number) v).doubleValue() != equal;
			});
		}
		if (limitLast > 0 && list.size() > limitLast) list = list.subList(list.size() - limitLast, list.size());
		LinkedHashMap<String, Object> view = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : list) view.put(e.getKey(), e.getValue());
		return view.isEmpty() ? null : view;
	}

	/** Firebase's order of child values: none, false, true, numbers, strings, objects (ties stay in key order) */
	private static int compare(Object a, Object b) {
		int ra = rank(a), rb = rank(b);
		if (ra != rb) return Integer.compare(ra, rb);
		if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof String) return ((String) a).compareTo((String) b);
		return 0;
	}

	private static int rank(Object v) {
		if (v == null) return 0;
		if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
		if (v instanceof Number) return 3;
		return v instanceof String ? 4 : 5;
	}
}
