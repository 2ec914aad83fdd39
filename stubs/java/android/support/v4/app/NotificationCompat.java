/*
 * Stand-in for a part of an outside library that can't be had in the needed version: the support
 * library served here (support-v4 r7) has NotificationCompat.Builder without build(), which
 * friends/chat/MqttClientHelper calls. Written from that caller; only the members it calls. Own
 * code over the platform's android.app.Notification.Builder. This source takes the place of the
 * jar's NotificationCompat classes in the build.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {

	/** Channel that notifications go to on Android 8 and later. */
	static final String CHANNEL_ID = "messages";

	public static class Builder {

		private final Notification.Builder mBuilder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
					nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
							NotificationManager.IMPORTANCE_DEFAULT));
				}
				mBuilder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				mBuilder = new Notification.Builder(context);
			}
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			mBuilder.setLargeIcon(icon);
			return this;
		}

		public Builder setWhen(long when) {
			mBuilder.setWhen(when);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
