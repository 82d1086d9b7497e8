// Stand-in for the Google Play services Tasks API, which no registry here serves.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
