package com.mellelia.jackpot.notification;

/** Accesses resources from the notification component. */
public final class R {
  private R() {}

  /** Accesses string resources i.e., R.string.foo. */
  public static final class string {

    /** Label of the fallback notification channel. */
    public static final int fcm_fallback_notification_channel_label = 2131755127;

    /** Default notification channel identifier. */
    public static final int jackpot_default_notification_channel_id = 2131755139;

    private string() {}
  }
}
