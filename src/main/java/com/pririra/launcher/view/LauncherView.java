/*
 * Shows a blank full-screen activity that may vibrate once for 300 ms when its intent carries a
 * true boolean under vibrateExtraKey. Both onCreate and onNewIntent rebuild the empty layout and
 * run the same vibration check on the intent they receive. Vibration happens only on API 26 and
 * later. onStop finishes the activity, so it never stays in the back stack once hidden.
 */
package com.pririra.launcher.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lib.core.util.LogUtil;

import ocs.KeyDecoder;
import ocs.StringDecoder;

public class LauncherView extends Activity {

    /**
     * The key is public and static so that callers building the intent can set the same extra.
     */
    public static String vibrateExtraKey = StringDecoder.decode("");

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogUtil.log(KeyDecoder.decode(""), StringDecoder.decode(""));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lp);
        setContentView(ll);

        Intent intent = getIntent();
        // The default is false, so an intent without the extra never vibrates.
        boolean vibrateVal = intent.getBooleanExtra(vibrateExtraKey, false);

        if(vibrateVal) {
            Vibrator mVibrator = (Vibrator) getSystemService(KeyDecoder.decode(""));

            try {
                // Below API 26 nothing vibrates and nothing is logged.
                if (Build.VERSION.SDK_INT >= 26) {
                    // An amplitude of -1 equals VibrationEffect.DEFAULT_AMPLITUDE.
                    mVibrator.vibrate(VibrationEffect.createOneShot(300, -1));
                    LogUtil.log(StringDecoder.decode(""), KeyDecoder.decode(""));
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        LogUtil.log(KeyDecoder.decode(""), StringDecoder.decode(""));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lp);
        setContentView(ll);

        // The delivered intent is used here because getIntent() still returns the first intent
        // unless setIntent is called.
        boolean vibrateVal = intent.getBooleanExtra(vibrateExtraKey, false);
        if(vibrateVal) {
            Vibrator mVibrator = (Vibrator) getSystemService(KeyDecoder.decode(""));

            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(300, -1));
                    LogUtil.log(StringDecoder.decode(""), KeyDecoder.decode(""));
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

        }
    }

    @Override
    public void onStop() {

        super.onStop();
        // Finishing on every stop means the next launch goes through onCreate again.
        finish();
    }

}
