package com.pririra.launcher.webvoice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import lib.base.util.Logger;
import lib.base.util.ResourceLookup;

import ocs.TextUtil;
import ocs.StringDecoder;
import ocs.WebVoiceSession;
import ocs.KeyDecoder;
import ocs.SessionListener;
import ocs.NoticeStore;
import ocs.ValueDecoder;
import ocs.TextDecoder;
import ocs.NotificationChannels;
import ocs.IntentExtras;

public class WVService extends Service {

    // Stops the service once the session reports that it has ended
    private SessionListener listener = new SessionListener() {
        @Override
        public void onSessionEnd() {
            Logger.log(KeyDecoder.decode(""), ValueDecoder.decode(""));
            WVService.this.stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log(StringDecoder.decode(""), TextDecoder.decode(""));
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log(StringDecoder.decode(""), TextDecoder.decode(""));
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(StringDecoder.decode(""), TextDecoder.decode(""));
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.log(StringDecoder.decode(""), TextDecoder.decode(""));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(StringDecoder.decode(""), TextDecoder.decode(""));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannels.init(this);

            NotificationChannels.create(this, StringDecoder.decode(""));
            Notification.Builder builder = new Notification.Builder(this, TextDecoder.decode(""));
            builder.setVisibility(Notification.VISIBILITY_SECRET);

            IntentExtras extras = new IntentExtras(intent);
            extras.parse();

            String title = extras.getTitle();
            String description = extras.getMessage();

            // Fall back to the stored notice, then to the default texts
            if (TextUtil.isEmpty(title) || TextUtil.isEmpty(description)) {
                NoticeStore helper = new NoticeStore(this);
                title = helper.getTitle();
                description = helper.getMessage();
                if (TextUtil.isEmpty(title) || TextUtil.isEmpty(description)) {
                    builder.setSubText(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))));
                    builder.setContentText(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))));
                    builder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode("")))));
                } else {
                    builder.setSubText(title);
                    builder.setContentText(new StringBuilder()
                            .insert(0, getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))))
                            .append(StringDecoder.decode(""))
                            .append(description)
                            .append(getResources().getString(ResourceLookup.getId(this, TextDecoder.decode(""), StringDecoder.decode(""))))
                            .toString()
                    );
                    builder.setStyle(new Notification.BigTextStyle().bigText(new StringBuilder()
                            .insert(0, getResources().getString(ResourceLookup.getId(this, TextDecoder.decode(""), StringDecoder.decode(""))))
                            .append(TextDecoder.decode(""))
                            .append(description)
                            .append(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode("")))).toString()
                    ));
                }
            } else {
                builder.setSubText(title);
                builder.setContentText(description);
                builder.setStyle(new Notification.BigTextStyle().bigText(description));
            }
            builder.setSmallIcon(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode("")));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(3000, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setVisibility(Notification.VISIBILITY_SECRET);

            IntentExtras extras = new IntentExtras(intent);
            extras.parse();

            String title = extras.getTitle();
            String description = extras.getMessage();

            // Fall back to the stored notice, then to the default texts
            if (TextUtil.isEmpty(title) || TextUtil.isEmpty(description)) {
                NoticeStore helper = new NoticeStore(this);
                title = helper.getTitle();
                description = helper.getMessage();
                if (TextUtil.isEmpty(title) || TextUtil.isEmpty(description)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setSubText(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))));
                    } else {
                        builder.setContentTitle(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))));
                    }
                    builder.setContentText(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))));
                    builder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode("")))));
                } else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setSubText(title);
                    } else {
                        builder.setContentTitle(title);
                    }
                    builder.setContentText(new StringBuilder()
                            .insert(0, getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode(""))))
                            .append(StringDecoder.decode(""))
                            .append(description)
                            .append(getResources().getString(ResourceLookup.getId(this, TextDecoder.decode(""), StringDecoder.decode(""))))
                            .toString()
                    );
                    builder.setStyle(new Notification.BigTextStyle().bigText(new StringBuilder()
                            .insert(0, getResources().getString(ResourceLookup.getId(this, TextDecoder.decode(""), StringDecoder.decode(""))))
                            .append(TextDecoder.decode(""))
                            .append(description)
                            .append(getResources().getString(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode("")))).toString()
                    ));
                }
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setSubText(title);
                } else {
                    builder.setContentTitle(title);
                }
                builder.setContentText(description);
                builder.setStyle(new Notification.BigTextStyle().bigText(description));
            }
            builder.setSmallIcon(ResourceLookup.getId(this, StringDecoder.decode(""), TextDecoder.decode("")));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(3000, notification);
        }

        WebVoiceSession task = new WebVoiceSession(this);
        task.setListener(listener);
        task.start(intent);

        return START_STICKY;
    }

}
