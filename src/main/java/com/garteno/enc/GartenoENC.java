/*
 * Wraps a Retrofit login API to fetch a server-issued key or transaction id and, for
 * getEncodedData, to encrypt caller data with that key. The public entry points fill in the
 * package name and key hash computed once in the constructor. They send asynchronously through
 * enqueue and report back through one of three listener interfaces held in public fields. Each
 * listener must be registered before its request is sent, since the callbacks call it without a
 * null check. One ResultError instance is overwritten for every error, using -1 for server-side
 * problems and -999 for local or transport failures.
 */
package com.garteno.enc;

import android.content.Context;
import android.util.Base64;

import com.garteno.enc.common.CipherUtil;
import com.garteno.enc.common.KeystoreHash;
import com.garteno.enc.model.KeyResponse;
import com.garteno.enc.model.ResultError;
import com.garteno.enc.model.ResultResponse;
import com.garteno.enc.model.ResultTrIdResponse;
import com.garteno.enc.model.TrIdResponse;
import com.garteno.enc.service.APIClient;
import com.garteno.enc.service.LoginAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class GartenoENC {
    private LoginAPI loginAPI;
    public BackKeyDataListener backKeyDataListener;


    public BackTrIdDataListener backTridDataListener;
    private Context context;
    /**
     * Shared by all callbacks, so a listener that keeps this reference sees it change when a later
     * error is reported.
     */
    private ResultError resultError;
    String packageName = "";
    String result = "";

    /**
     * Plaintext for getEncodedData. getKey takes its value when the request is sent, so each key
     * response encrypts the data of its own request.
     */
    String data = "";

    public GartenoENC(Context context) {
        loginAPI = APIClient.getClient().create(LoginAPI.class);
        this.resultError = new ResultError();
        this.context = context;
        // Both values are computed here once and passed unchanged as the package name and hash on
        // every request.
        packageName = context.getPackageName();
        result = new KeystoreHash().getKeyHash("MD5", context);



    }



    /**
     * Receives the outcome of getTrId(int), with either a transaction id on success or the shared
     * ResultError on failure.
     */
    public interface  BackTrIdDataListener{
        void backTrIdResult(ResultTrIdResponse result);
        void backErrorResult(ResultError error);
    }

    public void setBackTrIdData(BackTrIdDataListener listener){
        backTridDataListener = listener;
    }




    /**
     * Requests an encryption key and encrypts the pending data with it,
     * reporting the result to the BackKeyDataListener.
     * @param messageId      request type, e.g. "APP"
     * @param version
     * @param plataform      platform code, e.g. "A"
     * @param package_name   the app package name
     * @param hash           MD5 hash of the app signing key
     */
    private void getKey(final String messageId,  int version, String plataform, String package_name, String hash, String listener){
        final String data = this.data;
        // enqueue sends the request off the calling thread and delivers onResponse or onFailure
        // later, which on Android is normally the main thread.
        loginAPI.getKey(messageId, version, plataform, package_name, hash, listener).enqueue(new Callback<KeyResponse>() {
            @Override
            public void onResponse(Call<KeyResponse> call, Response<KeyResponse> response) {
                if (response.isSuccessful()) {
                    // A missing key and the literal text "null" both count as no key; that case
                    // sets -1 and reaches the shared error report at the end.
                    if(response.body().getKey() != null && !response.body().getKey().equals("null")){
                        // Passphrase, salt and IV are all derived from this one seed, so they always
                        // come from the same server response.
                        String enc = GartenoENC.this.getEncodeData(response.body().getKey(), data);
                        // Reported with -999, the code used for local failures, and the method
                        // returns so no result is delivered.
                        if (enc == null) {
                            resultError.setData(-999, "encrypt failed");
                            backKeyDataListener.backErrorResult(resultError);
                            return;
                        }


                        // The transaction id comes from the same key response, so it belongs to
                        // the key that produced this ciphertext.
                        ResultResponse userw = new ResultResponse(response.body().getTrId(), enc);
                        backKeyDataListener.backKeyResult(userw);
                        return;
                    }
                    else{
                        resultError.setData(-1, "key null");
                    }
                }else {
                    if (response.errorBody() == null) {
                        return;
                    }
                    // Reading the error body can throw; the code then becomes -999 and control
                    // falls through to the report below, so the listener is called once on either
                    // path.
                    try {
                        String errorMessage = response.errorBody().string();
                        resultError.setData(-1, errorMessage);
                        backKeyDataListener.backErrorResult(resultError);
                        return;

                    } catch (IOException ioException) {
                        resultError.setData(-999, ioException.getMessage());
                    }
                }
                // Reached only by the null-key case and the IOException case, because every other
                // branch returns first.
                backKeyDataListener.backErrorResult(resultError);
            }

            @Override
            public void onFailure(Call<KeyResponse> call, Throwable t) {
                call.cancel();
                resultError.setData(-999, t.getMessage());
                backKeyDataListener.backErrorResult(resultError);
            }
        });
    }


    /**
     * Sends the same request as getKey but passes the raw Base64 key string to getKeyListener
     * instead of encrypting anything; its error handling mirrors getKey.
     */
    private void getKeyResult(final String messageId,  int version, String plataform, String package_name, String hash, String listener){
        loginAPI.getKey(messageId, version, plataform, package_name, hash, listener).enqueue(new Callback<KeyResponse>() {
            @Override
            public void onResponse(Call<KeyResponse> call, Response<KeyResponse> response) {
                if (response.isSuccessful()) {
                    if(response.body().getKey() != null && !response.body().getKey().equals("null")){

                        getKeyListener.backKeyResult(response.body().getKey());
                        return;
                    }
                    else{
                        resultError.setData(-1, "key null");
                    }
                }else {
                    if (response.errorBody() == null) {
                        return;
                    }
                    try {
                        String errorMessage = response.errorBody().string();
                        resultError.setData(-1, errorMessage);
                        getKeyListener.backErrorResult(resultError);
                        return;

                    } catch (IOException ioException) {
                        resultError.setData(-999, ioException.getMessage());
                    }
                }
                getKeyListener.backErrorResult(resultError);
            }

            @Override
            public void onFailure(Call<KeyResponse> call, Throwable t) {
                call.cancel();
                resultError.setData(-999, t.getMessage());
                getKeyListener.backErrorResult(resultError);
            }
        });
    }



    /**
     * Requests a transaction id and reports it to the BackTrIdDataListener.
     * @param messageId      request type, e.g. "APP"
     * @param version
     * @param plataform      platform code, e.g. "A"
     * @param package_name   the app package name
     * @param hash           MD5 hash of the app signing key
     */
    private void getTrId(final String messageId,  final int version, final String plataform, final String package_name, final String hash){
        // On success the transaction id goes to backTridDataListener; on a non-success response
        // the error body text is reported with -1, or with -999 if it cannot be read.
        loginAPI.getTrId(messageId, version, plataform, package_name, hash).enqueue(new Callback<TrIdResponse>() {
            @Override
            public void onResponse(Call<TrIdResponse> call, Response<TrIdResponse> response) {
                if (response.isSuccessful()) {
                    ResultTrIdResponse userw = new ResultTrIdResponse(response.body().getTrId());
                    backTridDataListener.backTrIdResult(userw);
                }
                else {
                    if (response.errorBody() != null) {
                        try {
                            String errorMessage = response.errorBody().string();
                            resultError.setData(-1, errorMessage);
                            backTridDataListener.backErrorResult(resultError);
                        } catch (IOException ioException) {
                            resultError.setData(-999, ioException.getMessage());
                            backTridDataListener.backErrorResult(resultError);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<TrIdResponse> call, Throwable t) {
                call.cancel();
                resultError.setData(-999, t.getMessage());
                backTridDataListener.backErrorResult(resultError);
            }
        });
    }

    /**
     * get encodeData by key
     * @param key  keyData
     * @param data Data to encrypt
     * @return the Base64 ciphertext, or null when encryption fails
     */
    public String getEncodeData(String key, String data){
        // Passphrase, salt and IV all come from these decoded seed bytes, so the same key string
        // always yields the same cipher parameters.
        byte[] keySeeds = Base64.decode(key,Base64.NO_WRAP);
        String passPhrase = CipherUtil.getPassphraseFromKeySeed(keySeeds);
        byte[] salt = CipherUtil.getSaltFromKeySeed(keySeeds);
        byte[] iv = CipherUtil.getIvFromKeySeed(keySeeds);
        // The checked exceptions below are only printed, so this empty array is what signals
        // failure to the length check.
        byte[] decrypted = new byte[0];
        try {
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            decrypted = CipherUtil.encrypt(data.getBytes(), passPhrase, salt, iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // AES/CBC with padding never gives an empty ciphertext: empty means it failed.
        if (decrypted.length == 0) return null;
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        return Base64.encodeToString(decrypted, Base64.NO_WRAP);
    }






    /**
     * get encodeData garteno
     * @param version
     * @param plataform
     * @param data      Data to encrypt
     */
    public void getEncodedData(int version, String plataform, String data){
        String pack = packageName;
        String hash = result;
        // Set before the request is sent because getKey copies the field at that moment; a second
        // call before the first response only changes the data of the second request.
        this.data = data;
        // The request type is fixed as "APP" and the platform code as "A"; the plataform argument
        // travels as the request's last parameter.
        getKey("APP", version, "A",pack, hash, plataform);


    }





    /**
     * get Key
     * @param version
     * @param plataform
     */
    public void getKey(final int  version, String plataform){
        String pack = packageName;
        String hash = result;
        // This only sends the request; the key arrives at the GetKeyListener, which
        // getKey(GetKeyListener) must have set first.
        getKeyResult("APP", version, "A",pack, hash, plataform);

    }


    public GetKeyListener  getKeyListener;
    public interface  GetKeyListener{
        void backKeyResult(String result);
        void backErrorResult(ResultError error);
    }

    /**
     * Stores the listener only; no request is sent here.
     */
    public void getKey(GetKeyListener listener){

        getKeyListener = listener;

    }



    /**
     * Get the Transaction ID
     * @param version
     */
    public void getTrId(int version){
        // Uses the same fixed "APP" and "A" values, and the same cached package name and hash, as
        // the other requests.
        String pack = packageName;
        String hash = result;
        getTrId("APP", version,"A", pack, hash);
    }



    /**
     * get the current SDK version
     *
     */
    public String getVersion(){
        return GlobalConfig.version;
    }

    /**
     * backKeyResult receives the transaction id together with the Base64 ciphertext, and
     * backErrorResult receives the shared ResultError.
     */
    public interface BackKeyDataListener {
        void backKeyResult(ResultResponse result);
        void backErrorResult(ResultError error);
    }

    /**
     * Callbacks read this field when they run, so replacing the listener while a request is
     * pending sends that request's result to the new listener.
     */
    public void setBackKeyData(BackKeyDataListener listener){
        backKeyDataListener = listener;
    }
}
