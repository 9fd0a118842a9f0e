/*
 * Stand-in for Firebase messaging (the push service is not reachable here): each topic
 * subscription is printed ("Firebase subscribeToTopic(news)") and recorded in TOPICS; deliver does
 * what the service does when a message arrives.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseMessaging {
	/** Topics subscribed to, in order. */
	public static final List<String> TOPICS = new CopyOnWriteArrayList<String>();
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public void subscribeToTopic(String topic) {
		System.out.println("Firebase subscribeToTopic(" + topic + ")");
		TOPICS.add(topic);
	}

	/**
	 * Hook for a run or test: hands the message to onMessageReceived of every
	 * FirebaseMessagingService the app's manifest declares.
	 */
	public static void deliver(Context context, RemoteMessage message) throws Exception {
		ServiceInfo[] services = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
			Class<?> c = Class.forName(service.name);
			if (FirebaseMessagingService.class.isAssignableFrom(c)) {
				((FirebaseMessagingService) c.newInstance()).onMessageReceived(message);
			}
		}
	}
}
