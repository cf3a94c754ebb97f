/*
 * Wraps TagDecoder for reading NFC tags. The constructor gathers the package name, a KeystoreHash
 * MD5 key hash and the device's ANDROID_ID once. nfcTAG then passes these, with the merchant
 * number, to a new TagDecoder for each tag. Results reach the caller only through the
 * BackDataListener registered with setBackData, so setBackData must be called before nfcTAG.
 */
package com.garteno.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.provider.Settings;
import android.util.Log;

import com.garteno.nfc.mysdk.api.TagDecoder;
import com.garteno.nfc.mysdk.api.TagDecoderCallback;
import com.garteno.nfc.mysdk.api.model.TagDecoderError;
import com.garteno.nfc.mysdk.api.model.TagDecoderRequest;
import com.garteno.nfc.mysdk.api.model.TagDecoderResponse;
import com.garteno.nfc.mysdk.common.KeystoreHash;

public class GartenoNFC {
    private Context context;
    String packageName = "";
    String result ="";
    String device_id ="";

    public GartenoNFC(Context context) {
        this.context = context;

        packageName = context.getPackageName();

        KeystoreHash keystoreHash = new KeystoreHash();
        // Computed once per instance and later sent to TagDecoder as vKey.
        result = keystoreHash.getKeyHash("MD5", context);

        device_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The device id goes to a fresh GlobalConfig; this class keeps no reference to it.
        GlobalConfig config = new GlobalConfig();
        config.setDeviceId(device_id);

        Log.d("jdoe test","device_id : "+device_id);
    }

    public interface BackDataListener{
        void backKeyResult(TagDecoderResponse response);
        void backErrorResult(TagDecoderError tagDecoderError);
    }

    public BackDataListener backDataListener;

    public void setBackData(BackDataListener listener){
        this.backDataListener = listener;
    }

    public String getVersion() {
        return "0.8.5";
    }

    /**
     * Each call decodes one tag with fixed codeLevel "APP" and the fixed os and devicdId strings
     * shown.
     */
    public void nfcTAG(int merchantNo,Tag tag) {

        String os = "A";
        String devicdId = "P";

        String pkgName = packageName;
        String vKey = result;
        String deviceId = device_id;

        TagDecoderRequest req = new TagDecoderRequest(tag);
        String codeLevel = "APP";

        new TagDecoder(codeLevel,merchantNo,os,pkgName,vKey,devicdId,deviceId, new TagDecoderCallback() {
            @Override
            public void onShowDialog(String message) {
            }

            @Override
            public void onSuccess(TagDecoderResponse response) {
                // backDataListener is read without a null check, so it must be set before the
                // decoder reports back.
                backDataListener.backKeyResult(response);
            }

            @Override
            public void onError(TagDecoderError error) {
                backDataListener.backErrorResult(error);
            }
        }).decode(req);
    }
}
