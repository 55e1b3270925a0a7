/*
 * Stand-in for Firebase Cloud Storage's StorageTask (see FirebaseStorage): a Play services Task with progress
 * listeners; the Task's part is a TaskCompletionSource's task.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Never paused or canceled here, since the library's cancel, pause and resume methods are absent.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

	final TaskCompletionSource<ResultT> source;
	private final Task<ResultT> task;
	private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();
	private ResultT progress;

	StorageTask(TaskCompletionSource<ResultT> source) {
		this.source = source;
		this.task = source.getTask();
	}

	/** the listeners hear of each progress, and of the last one on the main thread when they are added */
	void progress(ResultT snapshot) {
		progress = snapshot;
		for (OnProgressListener<? super ResultT> l : progressListeners) tell(l);
	}

	private void tell(OnProgressListener<? super ResultT> l) {
		ResultT p = progress;
		new Handler(Looper.getMainLooper()).post(() -> l.onProgress(p));
	}

	/**
	 * Only this overload exists, while the library also accepts an Activity or Executor for the
	 * listener.
	 */
	public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
		progressListeners.add(listener);
		if (progress != null) tell(listener);
		return this;
	}

	@Override
	public boolean isComplete() {
		return task.isComplete();
	}

	@Override
	public boolean isSuccessful() {
		return task.isSuccessful();
	}

	@Override
	public boolean isCanceled() {
		return task.isCanceled();
	}

	@Override
	public ResultT getResult() {
		return task.getResult();
	}

	@Override
	public <X extends Throwable> ResultT getResult(Class<X> type) throws X {
		return task.getResult(type);
	}

	@Override
	public Exception getException() {
		return task.getException();
	}

	@Override
	public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
		task.addOnSuccessListener(listener);
		return this;
	}

	@Override
	public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
		task.addOnSuccessListener(activity, listener);
		return this;
	}

	@Override
	public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
		task.addOnSuccessListener(executor, listener);
		return this;
	}

	@Override
	public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
		task.addOnFailureListener(listener);
		return this;
	}

	@Override
	public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
		task.addOnFailureListener(activity, listener);
		return this;
	}

	@Override
	public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
		task.addOnFailureListener(executor, listener);
		return this;
	}

	@Override
	public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
		return task.continueWithTask(continuation);
	}
}
