/*
 * Stand-in for Firebase Realtime Database's MutableData (see FirebaseDatabase): the value a transaction changes.
 */
package com.google.firebase.database;

public class MutableData {

	Object value;

	MutableData(Object value) {
		this.value = value;
	}

	public <T> T getValue(Class<T> valueType) {
		return Mapper.convert(value, valueType);
	}

	public void setValue(Object value) {
		this.value = Mapper.serialize(value);
	}
}
