/*
 * Turns one push payload into a system notification. The constructor parses the JSON into a
 * PushContainer, and PPPushImpl calls showBadge, getPushInfo and generateNotification on it.
 * generateNotification builds in stages: the channel, the defaults (sound, vibration, lights), the
 * click intent and the flags. setNotifyView, which may load images by URI, then runs inside a
 * PPTask, and its result is posted from onSuccess. Notifications are tagged package:type with id
 * 0, so each push type holds one notification slot and a new push replaces the old one.
 */
package com.brareno.push.internal;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brareno.PPReceiver;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPImageUtil;
import com.brareno.push.PPPushService;
import com.brareno.push.model.PushContainer;

import org.json.JSONException;
import org.json.JSONObject;

class PPPushMessage {

    // Android Notification Channel ID
    private static final String CHANNEL_ID = "nps_notify";

    /**
     * Logger is keyed by the PPPushService class.
     */
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushService.class);

    private final Context mContext;
    private final String mFrom;
    private final PushContainer pushContainer;

    /**
     * Throws JSONException for a malformed payload; PPPushImpl.notifyPush catches it.
     */
    PPPushMessage(Context context, String from, String jsonMessage) throws JSONException {
        mContext = context;
        mFrom = from;
        pushContainer = new PushContainer(mContext, new JSONObject(jsonMessage));
    }

    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    String getPushType() {
        return pushContainer.getType();
    }

    void showBadge() {
        // A badge of 0 leaves the count alone. With isIncr the current count goes up by one (3
        // becomes 4); otherwise the count is set to the payload's badge value.
        if (pushContainer.getBadge() == 0) return;

        if (pushContainer.isIncr()) {
            PPSdk.Badge().setBadgeCount(mContext, PPSdk.Badge().getBadgeCount() + 1, 0);
        } else {
            PPSdk.Badge().setBadgeCount(mContext, pushContainer.getBadge(), 0);
        }
    }

    JSONObject getPushInfo() {
        // Builds the JSON handed to the received listener and stored in the click intent; its
        // from, id, type and url keys are what PPPushImpl.clickPush reads. If a put fails, the
        // fields added so far are kept.
        JSONObject pushInfo = new JSONObject();

        try {
            pushInfo.put("from", mFrom);
            pushInfo.put("id", pushContainer.getId());
            pushInfo.put("type", pushContainer.getType());
            pushInfo.put("title", pushContainer.getTitleForHtml());
            pushInfo.put("content", pushContainer.getContentForHtml());
            pushInfo.put("url", pushContainer.getUrl());
            pushInfo.put("extra_info", pushContainer.getExtraInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pushInfo;
    }

    void generateNotification() {
        try {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same tag form that PPPushImpl.cancelNotification uses.
            String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();

            // 같은 타입의 기존 알림 제거
            nm.cancel(notifyTag, 0);

            NotificationCompat.Builder builder;
            // Notification channels exist from API 26; older versions build without a channel.
            if (Build.VERSION.SDK_INT >= 26) {
                setChannel(nm, CHANNEL_ID);
                builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(mContext);
            }

            setNotifyDefaults(builder); // default defaults type
            setContentIntent(builder); // setContentIntent
            setNotifyConfigure(builder); // Flags
            // nm and notifyTag are captured here, and the notification is posted from onSuccess
            // with the result of setNotifyView.
            new PPTask<NotificationCompat.Builder, Notification>(new PPCallback()) {
                @Override
                protected Notification doWork(NotificationCompat.Builder notifyBuilder) throws PPException {
                    return setNotifyView(notifyBuilder);
                }

                @Override
                protected void onSuccess(Notification result) {
                    nm.notify(notifyTag, 0, result);
                }
            }.execute(builder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    private void setNotifyDefaults(NotificationCompat.Builder builder) {
        // A test like (DEFAULT_SOUND | d) == d means the bit is already set in d. With d =
        // DEFAULT_SOUND|DEFAULT_VIBRATE (1|2 = 3), the sound test gives 1|3 = 3 and passes, while
        // the lights test gives 4|3 = 7 and fails.
        builder.setDefaults(pushContainer.getDefaults());

        if ((Notification.DEFAULT_SOUND | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            // An app raw resource named gcm_notification_sound overrides the default sound; an id
            // of 0 means it is absent.
            int defaultSoundId = mContext.getResources().getIdentifier("gcm_notification_sound", "raw", mContext.getPackageName());
            if (defaultSoundId != 0) {
                builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + defaultSoundId));
            }
        }

        // 진동 권한이 없으면 기본 설정에서 진동을 제외
        if ((Notification.DEFAULT_VIBRATE | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            // The vibrate pattern applies only with the VIBRATE permission. Without it, the
            // defaults are reset without the vibrate bit, so 3 & ~2 = 1.
            if (PPPermissionManager.hasPermission(mContext, Manifest.permission.VIBRATE)) {
                if (pushContainer.getVibrates() != null) {
                    builder.setVibrate(pushContainer.getVibrates());
                }
            } else {
                builder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE);
            }
        }

        if ((Notification.DEFAULT_LIGHTS | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            int lightColor = 0;
            int lightOnTime = 0;
            int lightOffTime = 0;

            // The lights array is read as color, on time and off time and needs at least three
            // entries; null keeps the defaults.
            int[] lights = pushContainer.getLights();
            if (lights != null) {
                lightColor = lights[0];
                lightOnTime = lights[1];
                lightOffTime = lights[2];
                builder.setLights(lightColor, lightOnTime, lightOffTime);
            }
        }
    }

    private void setContentIntent(NotificationCompat.Builder builder) {
        Intent clickIntent = new Intent(mContext, PPReceiver.class);
        clickIntent.setAction(PPPushImpl.ACTION_PUSH_CLICK);
        clickIntent.putExtra("push_click_info", getPushInfo().toString());

        // The request code comes from the type's hashCode with FLAG_UPDATE_CURRENT. A new push of
        // the same type reuses the PendingIntent and swaps in its extras, matching the one
        // notification per type.
        int requestCode = pushContainer.getType().hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
    }

    private void setNotifyConfigure(NotificationCompat.Builder builder) {
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(pushContainer.isOnGoing());
        builder.setAutoCancel(pushContainer.isAutoCancel());
        builder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        builder.setPriority(pushContainer.getPriority());
    }

    private Notification setNotifyView(NotificationCompat.Builder builder) {
        builder.setTicker(pushContainer.getTitleForHtml());
        builder.setContentTitle(pushContainer.getTitleForHtml());
        builder.setContentText(pushContainer.getContentForHtml());

        RemoteViews remoteViews = null;

        // The app drawable gcm_notification_icon wins; otherwise the SDK's own icon is used.
        int defaultIconResId = mContext.getResources().getIdentifier("gcm_notification_icon", "drawable", mContext.getPackageName());
        if (defaultIconResId == 0) {
            defaultIconResId = R.drawable.pp_notification_icon;
        }
        builder.setSmallIcon(defaultIconResId);

        // Large icon order: the payload URI first, then a gcm_notification_large_icon drawable,
        // then the app icon resized by PPImageUtil with 48 as the size.
        Bitmap defaultBitmap = getBitmapByUri(pushContainer.getGcmNotificationLargeIcon(), "gcm_notification_large_icon");

        // 기본 정보에 없는 경우 앱 아이콘 사용
        if (defaultBitmap == null) {
            Drawable drawable = PPAppUtil.getAppIcon(mContext);
            if (drawable != null) {
                int w = 48;
                defaultBitmap = PPImageUtil.drawableToBitmapWithResize(
                        mContext,
                        drawable,
                        w
                );
            }
        }

        builder.setLargeIcon(defaultBitmap);

        // Plain notifications stop here; the rest fills the custom layout.
        if (!pushContainer.isCustomView()) {
            return builder.build();
        }

        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.pp_notification);
        builder.setContent(remoteViews);

        // defaultIconResId is non-zero after the fallback above, so the icon view gets the small
        // icon when no large bitmap exists.
        if (defaultBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.pp_iv_icon, defaultBitmap);
        } else if (defaultIconResId != 0) {
            remoteViews.setImageViewBitmap(
                    R.id.pp_iv_icon,
                    BitmapFactory.decodeResource(mContext.getResources(), defaultIconResId));
        }

        remoteViews.setTextViewText(R.id.pp_tv_title, pushContainer.getTitleForHtml());
        remoteViews.setTextViewText(R.id.pp_tv_content, pushContainer.getContentForHtml());
        // The date view receives the current time through its setTime method.
        remoteViews.setLong(R.id.pp_tv_date, "setTime", System.currentTimeMillis());

        remoteViews.setTextColor(R.id.pp_tv_title, pushContainer.getTitleColor());
        remoteViews.setTextColor(R.id.pp_tv_content, pushContainer.getContentColor());
        remoteViews.setTextColor(R.id.pp_tv_date, pushContainer.getContentColor());
        // The background color goes in as a bitmap; a zero color passes null.
        remoteViews.setImageViewBitmap(R.id.pp_iv_background, convertColorToBitmap(pushContainer.getNotifyBgColor()));

        // A top background image replaces the color bitmap. Without a big picture URL, the
        // notification ends here.
        if (pushContainer.getNotifyTopBgImageUrl() != null) {
            Bitmap bgImageBitmap = getBitmapByUri(pushContainer.getNotifyTopBgImageUrl(), null);
            if (bgImageBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.pp_iv_background, bgImageBitmap);
            }

            if (pushContainer.getNotifyBgImageUrl() == null) {
                return builder.build();
            }
        }

        // The big picture fills pp_iv_picture and is made visible only if it loaded. On API 16 and
        // up, the custom view is also set as the expanded content.
        if (pushContainer.getNotifyBgImageUrl() != null) {
            Bitmap bgImageBitmap = getBitmapByUri(pushContainer.getNotifyBgImageUrl(), null);
            if (bgImageBitmap != null) {
                remoteViews.setImageViewBitmap(R.id.pp_iv_picture, bgImageBitmap);
                remoteViews.setViewVisibility(R.id.pp_iv_picture, View.VISIBLE);
            }

            // Android 4.1 이상에서만 확장 뷰 적용
            if (Build.VERSION.SDK_INT >= 16) {
                Notification n = builder.build();
                n.bigContentView = remoteViews;
                return n;
            }
        }
        return builder.build();
    }

    private void setChannel(NotificationManager manager, String channelId) {
        // An existing channel is kept as is, so later pushes with another priority don't change
        // its importance.
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel != null) return;

        // priority가 HIGH 이상이면 IMPORTANCE_HIGH, 그 외에는 IMPORTANCE_DEFAULT 사용
        channel = new NotificationChannel(
                channelId,
                mContext.getString(R.string.pp_noti_channel_name),
                pushContainer.getPriority() >= NotificationCompat.PRIORITY_HIGH
                        ? NotificationManager.IMPORTANCE_HIGH
                        : NotificationManager.IMPORTANCE_DEFAULT
        );
        // Vibration, lights and badges are enabled, and VISIBILITY_SECRET hides these
        // notifications on the lock screen.
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setShowBadge(true);

        manager.createNotificationChannel(channel);
    }

    /**
     * 푸시 메시지로 전달된 이미지 url이 존재하는 경우 해당 url을 이용해 비트맵으로 반환
     * 푸시 메시지로 전달된 이미지 url이 존재하지 않는 경우 drawable 폴더의 리소스를 이용해 비트맵으로 반환
     */
    private Bitmap getBitmapByUri(String uri, String resName) {
        // A non-empty URI is loaded through PPImageUtil; otherwise a resource name is looked up in
        // this app's drawables; with neither, the result is null.
        if (!TextUtils.isEmpty(uri)) {
            return PPImageUtil.getBitmapByUri(uri);
        }

        if (!TextUtils.isEmpty(resName)) {
            int id = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
            return BitmapFactory.decodeResource(mContext.getResources(), id);
        }

        return null;
    }

    private Bitmap convertColorToBitmap(int color) {
        // 0 means no color and yields null.
        if (color == 0) {
            return null;
        }

        // A 1x1 RGB_565 bitmap keeps only the RGB of the color, so alpha is dropped: 0x80FF0000
        // becomes opaque red.
        Bitmap colorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        colorBitmap.setPixel(0, 0, Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));

        return colorBitmap;
    }
}
