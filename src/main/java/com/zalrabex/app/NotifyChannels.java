/*
 * Registers two high-importance message notification channels, a current one and an older one, on
 * API 26 and later. ensure can be called repeatedly because ensureOne skips any channel id that
 * already exists. Each new channel vibrates, shows a badge, is fully visible on the lock screen
 * and plays the default notification sound. Failures are logged, not thrown, so callers need no
 * error handling.
 */
package com.zalrabex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

/**
 * Creates the high-importance message notification channels (banner, lockscreen,
 * vibration and default notification sound).
 */
public final class NotifyChannels {
    public static final String CHANNEL_ID = "crosstalk_messages_v2";
    /** Older message channel, still registered for compatibility. */
    public static final String CHANNEL_ID_LEGACY = "crosstalk_messages";

    private static final String TAG = "ZalraBexNotify";

    private NotifyChannels() {}

    public static void ensure(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx == null) return;
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            ensureOne(nm, CHANNEL_ID, "消息通知", "私聊与群聊新消息（横幅）");
            ensureOne(nm, CHANNEL_ID_LEGACY, "消息通知（旧）", "兼容旧推送通道");
        } catch (Exception e) {
            Log.e(TAG, "ensure: " + e.getMessage());
        }
    }

    private static void ensureOne(NotificationManager nm, String id, String name, String desc) {
        // Returning early keeps any settings a user changed on an existing channel. An app cannot
        // change a channel's importance or sound after creation, so edits below reach only
        // channels created fresh.
        if (nm.getNotificationChannel(id) != null) return;
        NotificationChannel ch = ApiCompat.newNotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription(desc);
        ch.enableVibration(true);
        ch.setShowBadge(true);
        ch.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        // If setting the sound throws, the channel is still created, without this sound.
        try {
            ch.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
        } catch (Exception ignored) {}
        nm.createNotificationChannel(ch);
    }
}
