/*
 * Turns each incoming Firebase Cloud Messaging message into one JSON string and hands it to the
 * push adapter with code 0. onMessageReceived copies the message metadata, the data map (through
 * toJson) and any notification fields into nested objects. LogD and LogE route logging through
 * PluginHelper under this class's tag.
 */
package com.game.framework;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = "MyFirebaseMessagingService";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogD("From: " + remoteMessage.getFrom());

        // Created outside the try block, so if a put throws, the fields added before the failure
        // are still delivered below.
        JSONObject messageJson = new JSONObject();
        try {
	        LogD("Message data payload: " + remoteMessage.getData());
        	messageJson.put("messageId", remoteMessage.getMessageId());
        	messageJson.put("messageType", remoteMessage.getMessageType());
        	messageJson.put("from", remoteMessage.getFrom());
        	messageJson.put("to", remoteMessage.getTo());
        	messageJson.put("sentTime", remoteMessage.getSentTime());
        	messageJson.put("ttl", remoteMessage.getTtl());
        	messageJson.put("collapseKey", remoteMessage.getCollapseKey());
	        // Check if message contains a data payload.
        	if(remoteMessage.getData().size() > 0) {
	        	messageJson.put("data", toJson(remoteMessage.getData()));
	        }
	        // The "notification" object is added only when the message carries a notification
	        // payload.
	        if (remoteMessage.getNotification() != null) {
	        	JSONObject notificationJson = new JSONObject();
	        	RemoteMessage.Notification notification = remoteMessage.getNotification();
	            LogD("Message Notification Body: "
                        + notification.getBody());
	            notificationJson.put("body", notification.getBody());
	        	notificationJson.put("bodyLocalizationArgs", notification.getBodyLocalizationArgs());
	        	notificationJson.put("bodyLocalizationKey", notification.getBodyLocalizationKey());
	        	notificationJson.put("clickAction", notification.getClickAction());
	        	notificationJson.put("color", notification.getColor());
	        	notificationJson.put("icon", notification.getIcon());
	        	notificationJson.put("sound", notification.getSound());
	        	notificationJson.put("tag", notification.getTag());
	        	notificationJson.put("title", notification.getTitle());
	        	notificationJson.put("titleLocalizationArgs", notification.getTitleLocalizationArgs());
	        	notificationJson.put("titleLocalizationKey", notification.getTitleLocalizationKey());
	        	messageJson.put("notification", notificationJson);
	        }
        } catch(JSONException e) {
        	LogE("exception", e);
        }
        // Runs even after a JSONException, so the adapter receives whatever was built. The adapter
        // is null until a PushFirebase has been constructed.
        PushWrapper.onActionResult(PushFirebase.getmAdapter(), 0, messageJson.toString());
    }

	/**
	 * Copies each map entry as a string value. If a put fails, the loop stops and the entries
	 * copied so far are returned.
	 */
	private JSONObject toJson(Map<String, String> map) {
		JSONObject json = new JSONObject();
		try {
			Set<String> keySet = map.keySet();
			for (String key:keySet) {
				json.put(key, map.get(key));
			}
		} catch(JSONException e) {
			LogE("toJson", e);
		}
		return json;
				
	}
	public void LogE(String msg, Exception e) {
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	public void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
