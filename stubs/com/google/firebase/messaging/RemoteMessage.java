/*
 * Stand-in for a Firebase message: sender, data, and an optional notification part. Runs and tests
 * make one with the constructor.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteMessage {
	private final String mFrom;
	/**
	 * Unlike Firebase, which reads the id and sent time from the delivered message, this stub
	 * makes them itself when the object is built: a random UUID and the current clock.
	 */
	private final String mMessageId = UUID.randomUUID().toString();
	private final long mSentTime = System.currentTimeMillis();
	private final Map<String, String> mData;
	private final Notification mNotification;

	public RemoteMessage(String from, Map<String, String> data, Notification notification) {
		mFrom = from;
		mData = data == null ? new HashMap<String, String>() : data;
		mNotification = notification;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return null;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public String getMessageType() {
		return null;
	}

	public long getSentTime() {
		return mSentTime;
	}

	public int getTtl() {
		return 2419200;
	}

	public String getCollapseKey() {
		return null;
	}

	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public static class Notification {
		private final String mTitle;
		private final String mBody;

		public Notification(String title, String body) {
			mTitle = title;
			mBody = body;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getBody() {
			return mBody;
		}

		public String[] getTitleLocalizationArgs() {
			return null;
		}

		public String getTitleLocalizationKey() {
			return null;
		}

		public String[] getBodyLocalizationArgs() {
			return null;
		}

		public String getBodyLocalizationKey() {
			return null;
		}

		public String getClickAction() {
			return null;
		}

		public String getColor() {
			return null;
		}

		public String getIcon() {
			return null;
		}

		public String getSound() {
			return null;
		}

		public String getTag() {
			return null;
		}
	}
}
