/*
 * Creates a new notification channel from an id, display name and importance level on each call.
 */
package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

  public static NotificationChannel newNotificationChannel(
      String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
