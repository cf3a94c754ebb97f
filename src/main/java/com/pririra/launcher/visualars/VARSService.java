/*
 * Runs as a started (not bound) service that puts itself in the foreground with notification id
 * 2000 and then shows a VARSViewer for the same intent. The notification text comes from the
 * intent through NotificationContent. If that text is incomplete, it falls back to the title and
 * content stored in NotificationCenter, and if those are also incomplete, to string resources. API
 * 26 and later builds through a notification channel. Older versions use the legacy builder and,
 * below API 24, put the title in the content title instead of the subtext. The service stops
 * itself only when the viewer reports onFinish through stopListener.
 */
package com.pririra.launcher.visualars;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import lib.core.util.LogUtil;
import lib.core.util.ResourceUtil;

import com.pririra.launcher.LauncherLinker;

import ocs.LabelDecoder;
import ocs.NotificationCenter;
import ocs.NotificationChannelHelper;
import ocs.NotificationContent;
import ocs.StringUtil;
import ocs.TagDecoder;
import ocs.VARSViewer;
import ocs.ViewerListener;

public class VARSService extends Service {

    /**
     * Every viewer created in onStartCommand gets this same listener, so whichever viewer finishes
     * first stops the whole service.
     */
    private ViewerListener stopListener =
            new ViewerListener() {

                @Override
                public void onFinish() {

                    LogUtil.log(ResourceUtil.decode(""), LauncherLinker.decode(""));
                    stopSelf();
                }
            };

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.log(TagDecoder.decode(""), LabelDecoder.decode(""));

        if (Build.VERSION.SDK_INT >= 26) {

            // The channel has to exist before a Builder names it by id. Creating it on each start
            // keeps that order even after a restart.
            NotificationChannelHelper.initialize(this);
            NotificationChannelHelper.createChannel(this, TagDecoder.decode(""));

            Notification.Builder mBuilder = new Notification.Builder(this, LabelDecoder.decode(""));
            // VISIBILITY_SECRET keeps the notification off a secure lock screen.
            mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            NotificationContent mContentText = new NotificationContent(intent);
            mContentText.parse();
            String title = mContentText.getTitle();
            String text = mContentText.getText();

            Notification.BigTextStyle bigText;

            // Without a title and text from the intent, fall back to the stored notification or default resources
            if (StringUtil.isEmpty(title) == true || StringUtil.isEmpty(text) == true) {

                NotificationCenter mNewNotificationCenter = new NotificationCenter(this);
                String tempTitle = mNewNotificationCenter.getTitle();
                String tempContent = mNewNotificationCenter.getContent();

                if (StringUtil.isEmpty(tempTitle) == true || StringUtil.isEmpty(tempContent) == true) {

                    mBuilder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                    mBuilder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));

                    bigText = new Notification.BigTextStyle().bigText(
                            getResources().getString(
                                    ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                } else {
                    mBuilder.setSubText(tempTitle);
                    // The content text is built as a resource prefix, a separator, the stored
                    // content and a resource suffix; the big-text body follows the same pattern
                    // with its own lookups.
                    mBuilder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))) + TagDecoder.decode("") + tempContent + getResources().getString(ResourceUtil.getIdentifier(this, LabelDecoder.decode(""), TagDecoder.decode(""))));
                    bigText = new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, LabelDecoder.decode(""), TagDecoder.decode(""))) + LabelDecoder.decode("") + tempContent + getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                }

            } else {
                mBuilder.setSubText(title);
                mBuilder.setContentText(text);
                bigText = new Notification.BigTextStyle().bigText(text);
            }

            // Every branch above assigns bigText, so the style is always set.
            mBuilder.setStyle(bigText);
            mBuilder.setSmallIcon(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode("")));
            mBuilder.setAutoCancel(true);
            // Both API branches use id 2000, so a repeated start command replaces the foreground
            // notification instead of adding another one.
            startForeground(2000, mBuilder.build());

        } else {
            // The channel-less constructor is used here because channels exist only from API 26.
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            NotificationContent mContentText = new NotificationContent(intent);
            mContentText.parse();
            String title = mContentText.getTitle();
            String text = mContentText.getText();

            Notification.BigTextStyle bigText;

            // Without a title and text from the intent, fall back to the stored notification or default resources
            if (StringUtil.isEmpty(title) == true || StringUtil.isEmpty(text) == true) {

                NotificationCenter mNewNotificationCenter = new NotificationCenter(this);
                String tempTitle = mNewNotificationCenter.getTitle();
                String tempContent = mNewNotificationCenter.getContent();

                if (StringUtil.isEmpty(tempTitle) == true || StringUtil.isEmpty(tempContent) == true) {

                    mBuilder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));

                    // From API 24 the title goes to the subtext; older versions show it as the
                    // content title instead.
                    if (Build.VERSION.SDK_INT >= 24) {
                        mBuilder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                    } else {
                        mBuilder.setContentTitle(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                    }

                    bigText = new Notification.BigTextStyle().bigText(
                            getResources().getString(
                                    ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                } else {

                    if (Build.VERSION.SDK_INT >= 24) {
                        mBuilder.setSubText(tempTitle);
                    } else {
                        mBuilder.setContentTitle(tempTitle);
                    }

                    mBuilder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))) + TagDecoder.decode("") + tempContent + getResources().getString(ResourceUtil.getIdentifier(this, LabelDecoder.decode(""), TagDecoder.decode(""))));
                    bigText = new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, LabelDecoder.decode(""), TagDecoder.decode(""))) + LabelDecoder.decode("") + tempContent + getResources().getString(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode(""))));
                }

            } else {

                if (Build.VERSION.SDK_INT >= 24) {
                    mBuilder.setSubText(title);
                } else {
                    mBuilder.setContentTitle(title);
                }

                mBuilder.setContentText(text);

                bigText = new Notification.BigTextStyle().bigText(text);
            }

            mBuilder.setStyle(bigText);
            mBuilder.setSmallIcon(ResourceUtil.getIdentifier(this, TagDecoder.decode(""), LabelDecoder.decode("")));
            mBuilder.setAutoCancel(true);

            startForeground(2000, mBuilder.build());
        }

        // A new viewer is created on every start command and is handed the raw intent.
        VARSViewer mVViewer = new VARSViewer(this);
        mVViewer.setListener(stopListener);
        mVViewer.show(intent);
        // START_STICKY lets the system recreate the service after killing it, and it may then call
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }
}
