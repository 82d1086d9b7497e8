// Stand-in for the Firebase Cloud Messaging SDK's service, which no registry here serves: a plain Service
// that the host (a test or the start) hands push messages and new tokens to; nothing calls it on its own.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
