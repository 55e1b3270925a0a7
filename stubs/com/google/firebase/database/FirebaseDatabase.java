/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which this build does not
 * have. Only the members the app and firebase-ui-database call. It keeps one JSON tree in memory for the app's
 * process (a new Application is a new process, so a new empty tree): children by key, push keys, values
 * written and read with Firebase's bean naming (Mapper), value and child listeners called on the main
 * thread after each change, queries ordered by a child with equalTo and limitToLast, transactions, removal.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

	private static FirebaseDatabase instance;
	private static Object instanceApp;

	/** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings */
	static final Comparator<String> KEYS = (a, b) -> {
		Integer x = asInt(a), y = asInt(b);
		if (x != null && y != null) return x.compareTo(y);
		if (x != null || y != null) return x != null ? -1 : 1;
		return a.compareTo(b);
	};
	private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

	/** null, a leaf (String, Long, Double, Boolean) or a TreeMap by KEYS; a node is never changed once made */
	private Object root;
	private final List<Registration> registrations = new ArrayList<>();
	private final Random random = new Random();
	private final int[] lastRandom = new int[12];
	private long lastPushTime;

	public static synchronized FirebaseDatabase getInstance() {
		Object app = ActivityThread.currentApplication();
		if (instance == null || instanceApp != app) {
			instance = new FirebaseDatabase();
			instanceApp = app;
		}
		return instance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, Collections.<String>emptyList());
	}

	private static final class Registration {
		final Query query;
		final Object listener;
		final boolean children;
		Object view;

		Registration(Query query, Object listener, boolean children) {
			this.query = query;
			this.listener = listener;
			this.children = children;
		}
	}

	// ---- reading and writing the tree

	static Object at(Object node, List<String> path) {
		for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}

	private static Object with(Object node, List<String> path, int i, Object value) {
		if (i == path.size()) return value;
		TreeMap<String, Object> map = new TreeMap<>(KEYS);
		if (node instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
		Object child = with(map.get(path.get(i)), path, i + 1, value);
		if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
		return map.isEmpty() ? null : map;
	}

	synchronized void write(List<String> path, Object value) {
		root = with(root, path, 0, value);
		for (Registration r : new ArrayList<>(registrations)) {
			Object now = r.query.view(root);
			if (Objects.equals(r.view, now)) continue;
			Object before = r.view;
			r.view = now;
			if (r.children) childEvents(r, before, now);
			else post(r, () -> ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(r.query.getRef(), now)));
		}
	}

	synchronized void transaction(DatabaseReference ref, Transaction.Handler handler) {
		MutableData data = new MutableData(at(root, ref.path));
		Transaction.Result result = handler.doTransaction(data);
		if (result.success) write(ref.path, result.value);
		DataSnapshot now = new DataSnapshot(ref, at(root, ref.path));
		post(null, () -> handler.onComplete(null, result.success, now));
	}

	synchronized String pushKey() {
		long now = System.currentTimeMillis();
		boolean same = now == lastPushTime;
		lastPushTime = now;
		char[] key = new char[20];
		for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
		if (!same) {
			for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
		} else {
			int i = 11;
			for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
			lastRandom[i]++;
		}
		for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
		return new String(key);
	}

	// ---- listeners

	/** a child listener (children true) hears of each child, a value listener of the whole */
	synchronized void listen(Query query, Object listener, boolean children, boolean once) {
		Registration r = new Registration(query, listener, children);
		r.view = query.view(root);
		if (!once) registrations.add(r);
		if (children) {
			childEvents(r, null, r.view);
		} else {
			Object view = r.view;
			post(once ? null : r, () -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.getRef(), view)));
		}
	}

	synchronized void unlisten(Object listener, boolean children) {
		for (int i = registrations.size() - 1; i >= 0; i--) {
			Registration r = registrations.get(i);
			if (r.listener == listener && r.children == children) registrations.remove(i);
		}
	}

	/** the events that turn the children seen before into the ones now, in order, as FirebaseUI's list expects */
	private void childEvents(Registration r, Object before, Object now) {
		ChildEventListener l = (ChildEventListener) r.listener;
		DatabaseReference ref = r.query.getRef();
		Map<String, Object> old = children(before), cur = children(now);
		List<String> seen = new ArrayList<>(old.keySet());
		for (Map.Entry<String, Object> e : old.entrySet()) {
			if (cur.containsKey(e.getKey())) continue;
			seen.remove(e.getKey());
			post(r, () -> l.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue())));
		}
		String prev = null;
		int i = 0;
		for (Map.Entry<String, Object> e : cur.entrySet()) {
			String key = e.getKey(), after = prev;
			DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
			int j = seen.indexOf(key);
			if (j < 0) {
				seen.add(i, key);
				post(r, () -> l.onChildAdded(s, after));
			} else {
				if (j != i) {
					seen.add(i, seen.remove(j));
					post(r, () -> l.onChildMoved(s, after));
				}
				if (!Objects.equals(old.get(key), e.getValue())) post(r, () -> l.onChildChanged(s, after));
			}
			prev = key;
			i++;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> children(Object view) {
		return view instanceof Map ? (Map<String, Object>) view : new LinkedHashMap<String, Object>();
	}

	/** later on the main thread, unless the listener has been removed by then */
	private void post(Registration r, Runnable event) {
		new Handler(Looper.getMainLooper()).post(() -> {
			synchronized (this) {
				if (r != null && !registrations.contains(r)) return;
			}
			event.run();
		});
	}

	private static Integer asInt(String key) {
		if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
		long v = Long.parseLong(key);
		return v == (int) v ? (int) v : null;
	}
}
