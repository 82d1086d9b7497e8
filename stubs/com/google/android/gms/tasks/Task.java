// Stand-in for the Google Play services Tasks API, which no registry here serves: a task that already holds its result.
package com.google.android.gms.tasks;

public final class Task<T> {

	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		listener.onSuccess(result);
		return this;
	}
}
