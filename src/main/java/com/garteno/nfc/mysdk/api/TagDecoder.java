/*
 * Reads a MIFARE Classic tag through a chain of asynchronous server calls and reports the outcome
 * through a TagDecoderCallback. decode first fetches a key seed and a transaction id, then derives
 * a passphrase, salt and iv from the seed. It sends the encrypted tag id to get sector 0's key A,
 * authenticates and reads block 2, then sends the id and that block to get sector 12's key A and
 * reads block 48. Each step starts inside the previous step's success callback, so the order is
 * fixed, and trId, set by the first step, goes out with each later request. Values crossing the
 * network are hex text encrypted with CipherUtil and carried as Base64, and one response object
 * and one error object are filled along the way.
 */
package com.garteno.nfc.mysdk.api;

import android.nfc.tech.MifareClassic;
import android.util.Base64;
import android.util.Log;

import com.garteno.nfc.mysdk.APIClient;
import com.garteno.nfc.mysdk.Sector;
import com.garteno.nfc.mysdk.api.model.TagDecoderError;
import com.garteno.nfc.mysdk.api.model.TagDecoderRequest;
import com.garteno.nfc.mysdk.api.model.TagDecoderResponse;
import com.garteno.nfc.mysdk.api.model.TagKeyResponse;
import com.garteno.nfc.mysdk.common.CipherUtil;
import com.garteno.nfc.mysdk.model.BaseMessageResponse;
import com.garteno.nfc.mysdk.model.DecodeDataModel;
import com.garteno.nfc.mysdk.model.PayonCard;
import com.garteno.nfc.mysdk.model.PayonCardDataToDecode;
import com.garteno.nfc.mysdk.model.Sector0KeyAModel;
import com.garteno.nfc.mysdk.model.Sector12KeyAModel;
import com.garteno.nfc.mysdk.services.GetDataCallback;
import com.garteno.nfc.mysdk.services.GetKeyCallback;
import com.garteno.nfc.mysdk.services.LoginAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TagDecoder {

    private static final String TAG = "TagDecoder";
    /**
     * Request header values given to the constructor and sent unchanged with each server call.
     */
    private String client_type = "";
    private int os_ver = 0;
    private String os_name = "";
    private String app_id = "";
    private String valid_key = "";
    private String envCode = "";
    private LoginAPI loginAPI;
    /**
     * Empty until getKey succeeds; decode stores the server's transaction id here, and decodeCard
     * and both sector calls read it, so they must run after it is set. A second decode on the same
     * instance overwrites it.
     */
    String trId = "";
    private String device_id = "";
    /**
     * Receives dialog text to show while waiting, the finished TagDecoderResponse on success, or a
     * TagDecoderError.
     */
    final TagDecoderCallback callback;

    public TagDecoder(String client_type, int os_ver, String os_name, String app_id, String valid_key, String envCode, String device_id, TagDecoderCallback callback) {
        this.client_type = client_type;
        this.os_ver = os_ver;
        this.os_name = os_name;
        this.app_id = app_id;
        this.valid_key = valid_key;
        this.envCode = envCode;
        this.callback = callback;
        this.device_id = device_id;
        // The Retrofit service is created once per decoder and reused for all four requests.
        this.loginAPI = APIClient.getClient().create(LoginAPI.class);
    }


    /**
     * Digit table indexed by a nibble value from 0 to 15, giving uppercase hex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Uppercase hex, two characters per byte, keeping leading zeros by writing each nibble
     * separately; for example {0x0A, 0xFF} gives "0AFF". Unlike bytesToHexa, a null array throws
     * NullPointerException instead of giving an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as 0xFF (-1) into 255, so the shift and
            // the mask both index within 0 to 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Unsigned lowercase hex with two characters per byte. A null input gives an empty string.
     * BigInteger drops leading zero nibbles, so the result is left-padded with zeros back to
     * bytes.length * 2 characters. For example, {0x0A, 0xFF} gives "aff" before padding and "0aff"
     * after.
     */
    final String bytesToHexa(byte[] bytes) {
        String str = "";
        if (bytes != null) {
            // Signum 1 reads the bytes as an unsigned magnitude, so a set top bit does not produce
            // a minus sign.
            BigInteger bi = new BigInteger(1, bytes);
            str = bi.toString(16);
            int len = bytes.length * 2;
            // Thirty-two zeros, enough to pad the 16-byte blocks and ids that decode passes in.
            String pre = "00000000000000000000000000000000";
            if (str.length() < len) {
                str = pre.substring(0, len - str.length()) + str;
            }
        }

        return str;

    }

    /**
     * Sends the encrypted card number and certify code and hands the parsed body to
     * getDataCallback. Codes: -910 when the success handler throws, -911 or -912 when the error
     * body cannot be read or parsed, -999 on transport failure; otherwise the server's own code
     * and message are forwarded.
     */
    final void decodeCard(DecodeDataModel decodeDataModel, final GetDataCallback getDataCallback) {
        loginAPI.decodeCard(client_type, os_ver, os_name, app_id, valid_key, envCode, trId, device_id, decodeDataModel).enqueue(new Callback<BaseMessageResponse>() {
            @Override
            public void onResponse(Call<BaseMessageResponse> pendingCall, Response<BaseMessageResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        // onGetMapData runs the next decoding step, so its checked exceptions come
                        // back to this catch.
                        getDataCallback.onGetMapData(response.body());
                    } catch (IOException | ExecutionException | InterruptedException | InvalidAlgorithmParameterException |
                             NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | InvalidKeySpecException |
                             BadPaddingException | InvalidKeyException e) {
                        getDataCallback.onError("-910", e.getMessage());
                    }
                } else if (response.errorBody() != null) {
                    try {
                        // string() consumes the OkHttp body, so it can be read only once.
                        String jsonString = response.errorBody().string();
                        JSONObject obj = new JSONObject(jsonString);

                        // getString throws JSONException if "code" or "message" is missing, which
                        // ends in -912.
                        getDataCallback.onError(obj.getString("code"), obj.getString("message"));
                    } catch (IOException e) {
                        Log.e(TAG, "", e);
                        getDataCallback.onError("-911", e.getMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                        getDataCallback.onError("-912", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseMessageResponse> pendingCall, Throwable t) {
                // The error is then reported with the throwable's message, which may be null.
                pendingCall.cancel();
                getDataCallback.onError("-999", t.getMessage());
            }
        });
    }

    /**
     * First request of decode: shows the hold-card dialog, then fetches the key seed and
     * transaction id. Codes fall in the -6xx range: -610 when onGetMapKey throws, -611 or -612 for
     * an unreadable error body, -699 for transport failure. No trId is sent, since none exists
     * yet.
     */
    private void getKey(final GetKeyCallback getKeyCallback) {
        callback.onShowDialog("Please hold your card...");
        this.loginAPI.getKey(client_type, os_ver, os_name, app_id, valid_key, envCode, device_id).enqueue(new Callback<TagKeyResponse>() {
            @Override
            public void onResponse(Call<TagKeyResponse> pendingCall, Response<TagKeyResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        getKeyCallback.onGetMapKey(response.body());
                    } catch (IOException | ExecutionException | InterruptedException e) {
                        getKeyCallback.onError("-610", e.getMessage());
                    }
                } else if (response.errorBody() != null) {
                    try {
                        String jsonString = response.errorBody().string();
                        JSONObject obj = new JSONObject(jsonString);

                        getKeyCallback.onError(obj.getString("code"), obj.getString("message"));
                    } catch (IOException e) {
                        Log.e(TAG, "", e);
                        getKeyCallback.onError("-611", e.getMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                        getKeyCallback.onError("-612", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<TagKeyResponse> pendingCall, Throwable t) {
                pendingCall.cancel();
                getKeyCallback.onError("-699", t.getMessage());
            }
        });
    }


    /**
     * Asks the server for sector 0's key A for the encrypted tag id, using -7xx codes in the same
     * pattern as decodeCard (-710 handler exception, -711 or -712 error body, -799 transport).
     * decode also reports -710 when block 2 is missing, so the code alone does not tell the two
     * apart. The tag must stay in range for the authentication run in the callback.
     */
    final void getSector0keyA(Sector0KeyAModel sector0KeyAModel, final GetDataCallback getDataCallback) {
        callback.onShowDialog("Please hold your card...");
        this.loginAPI.getSector0KeyA
                (client_type, os_ver, os_name, app_id, valid_key, envCode, trId, device_id, sector0KeyAModel)
                .enqueue(new Callback<BaseMessageResponse>() {
                    @Override
                    public void onResponse(Call<BaseMessageResponse> pendingCall, Response<BaseMessageResponse> response) {
                        if (response.isSuccessful()) {
                            try {
                                getDataCallback.onGetMapData(response.body());
                            } catch (IOException | ExecutionException | InterruptedException | InvalidAlgorithmParameterException |
                                     NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | InvalidKeySpecException |
                                     BadPaddingException | InvalidKeyException e) {
                                getDataCallback.onError("-710", e.getMessage());
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                String jsonString = response.errorBody().string();
                                JSONObject obj = new JSONObject(jsonString);

                                getDataCallback.onError(obj.getString("code"), obj.getString("message"));
                            } catch (IOException e) {
                                Log.e(TAG, "", e);
                                getDataCallback.onError("-711", e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "", e);
                                getDataCallback.onError("-712", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseMessageResponse> pendingCall, Throwable t) {
                        pendingCall.cancel();
                        getDataCallback.onError("-799", t.getMessage());
                    }
                });

    }

    /**
     * Same pattern for sector 12's key A with -8xx codes; the request carries the encrypted id and
     * the encrypted block 2 contents. No dialog is shown here.
     */
    final void getSector12keyA(Sector12KeyAModel sector12KeyAModel, final GetDataCallback getDataCallback) {
        this.loginAPI.getSector12KeyA
                (client_type, os_ver, os_name, app_id, valid_key, envCode, trId, device_id, sector12KeyAModel)
                .enqueue(new Callback<BaseMessageResponse>() {
                    @Override
                    public void onResponse(Call<BaseMessageResponse> pendingCall, Response<BaseMessageResponse> response) {
                        if (response.isSuccessful()) {
                            try {
                                getDataCallback.onGetMapData(response.body());
                            } catch (IOException | ExecutionException | InterruptedException | InvalidAlgorithmParameterException |
                                     NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | InvalidKeySpecException |
                                     BadPaddingException | InvalidKeyException e) {
                                getDataCallback.onError("-810", e.getMessage());
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                String jsonString = response.errorBody().string();
                                JSONObject obj = new JSONObject(jsonString);

                                getDataCallback.onError(obj.getString("code"), obj.getString("message"));
                            } catch (IOException e) {
                                Log.e(TAG, "", e);
                                getDataCallback.onError("-811", e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "", e);
                                getDataCallback.onError("-812", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseMessageResponse> pendingCall, Throwable t) {
                        pendingCall.cancel();
                        getDataCallback.onError("-899", t.getMessage());
                    }
                });

    }

    /**
     * Entry point. Starts the chain in getKey; response and error are created once here and shared
     * by all nested callbacks, so each step adds fields to the same response. Results arrive on
     * callback rather than as a return value.
     */
    public void decode(final TagDecoderRequest request) {
        final TagDecoderResponse response = new TagDecoderResponse();
        final TagDecoderError error = new TagDecoderError();
        getKey(new GetKeyCallback() {
            @Override
            public void onGetMapKey(TagKeyResponse tagKeyResponse) {
                // Kept on the instance because the later requests read trId directly.
                trId = tagKeyResponse.getTrId();
                // CipherUtil splits the decoded seed into passphrase, salt and iv; these three
                // values encrypt each outgoing field and decrypt each incoming one for this
                // decode.
                byte[] keySeed = Base64.decode(tagKeyResponse.getKey(), Base64.NO_WRAP);
                final String passPhrase = CipherUtil.getPassphraseFromKeySeed(keySeed);
                final byte[] salt = CipherUtil.getSaltFromKeySeed(keySeed);
                final byte[] iv = CipherUtil.getIvFromKeySeed(keySeed);

                // MifareClassic.get returns null when the tag lacks that technology, which leads
                // to -601 below.
                final MifareClassic mifareClassic = MifareClassic.get(request.getTag());
                if (mifareClassic != null && mifareClassic.getTag() != null) {
                    byte[] finalMifareCID = mifareClassic.getTag().getId();

                    // Fall back to block 0 when the tag reports no id
                    if(finalMifareCID == null || finalMifareCID.length == 0) {
                        try {
                            mifareClassic.connect();
                            // The result is a whole 16-byte block rather than a short UID, so
                            // bytesToHexa yields 32 hex characters for it.
                            finalMifareCID = mifareClassic.readBlock(0);
                        } catch (IOException ex) {
                            error.setErrorCode("-999");
                            error.setErrorMessage(ex.getMessage());
                            callback.onError(error);
                            return;
                        }
                    }

                    try {
                        // Already connected when block 0 stood in for the id.
                        if (!mifareClassic.isConnected()) mifareClassic.connect();
                        int type = mifareClassic.getType();
                        int sectorCount = mifareClassic.getSectorCount();

                        // The id is sent as lowercase hex text; a 4-byte id {0x04, 0xA1, 0x0B,
                        // 0xFF} becomes "04a10bff", which is then encrypted and Base64 encoded.
                        String simpleCIDString = bytesToHexa(finalMifareCID);
                        byte[] mifareCID = CipherUtil.encrypt(simpleCIDString.getBytes(), passPhrase, salt, iv);

                        // call server get sector 0
                        PayonCard sector0Data = new PayonCard(Base64.encodeToString(mifareCID, Base64.NO_WRAP));
                        // finalMifareCID is reassigned above, so it is not effectively final; this
                        // copy lets the anonymous callback capture it.
                        final byte[] finalMifareCID1 = finalMifareCID;
                        getSector0keyA(new Sector0KeyAModel(sector0Data, "K1"), new GetDataCallback() {
                            @Override
                            public void onGetMapData(BaseMessageResponse cardMap) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                                // Key A arrives encrypted and Base64 encoded; after decryption it
                                // is hex text, parsed back into raw key bytes (12 hex characters
                                // give the usual 6-byte MIFARE key).
                                byte[] sector0KeyA = Base64.decode(cardMap.getPayonCard().getSector0KeyA(), Base64.NO_WRAP);
                                String sector0KeyAString = CipherUtil.decrypt(sector0KeyA, passPhrase, salt, iv);
                                byte[] sector0KeyAByte = hexStringToByteArray(sector0KeyAString);
                                // A wrong key returns false rather than throwing; an IOException
                                // from a lost tag propagates to getSector0keyA's handler as -710.
                                boolean isAuthenticated = mifareClassic.authenticateSectorWithKeyA(0, sector0KeyAByte);
                                // process sector 0
                                Sector sector0 = new Sector();
                                sector0.setNumero(0);
                                byte[] credentialKey = null;
                                if (isAuthenticated) {
                                    sector0.setAutenticado(true);
                                    // Read only after authentication succeeds; this block becomes
                                    // the certify code sent to the server and returned in the
                                    // response.
                                    credentialKey = mifareClassic.readBlock(2).clone(); // block of credential key

                                }

                                response.setTrId(trId);
                                // The enc flag from this reply later decides whether the decode
                                // server is called.
                                response.setEnc(cardMap.getEnc());

                                // A failed authentication leaves credentialKey null and lands here
                                // too, so "Tag was lost." covers both a rejected key and a short
                                // read.
                                if (credentialKey == null || credentialKey.length != 16) {
                                    error.setErrorCode("-710");
                                    error.setErrorMessage("Tag was lost.");
                                    callback.onError(error);
                                    return;
                                }

                                // The id and block 2 are hex-encoded and encrypted separately; the
                                // id is encrypted again from the same plaintext rather than
                                // reusing mifareCID.
                                byte[] encryptedCID = CipherUtil.encrypt(bytesToHexa(finalMifareCID1).getBytes(), passPhrase, salt, iv);
                                byte[] encryptedCredentialKey = CipherUtil.encrypt(bytesToHexa(credentialKey).getBytes(), passPhrase, salt, iv);
                                // call server get sector 12
                                PayonCard sector12Data = new PayonCard(
                                        Base64.encodeToString(encryptedCID, Base64.NO_WRAP),
                                        Base64.encodeToString(encryptedCredentialKey, Base64.NO_WRAP));
                                // Effectively final copy of block 2 for the nested callbacks.
                                final byte[] finalCertifyCode = credentialKey;
                                getSector12keyA(new Sector12KeyAModel(sector12Data, "K1"), new GetDataCallback() {
                                    @Override
                                    public void onGetMapData(BaseMessageResponse cardMap) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                                        byte[] sector12KeyA = Base64.decode(cardMap.getPayonCard().getSector12KeyA(), Base64.NO_WRAP);
                                        String sector12KeyAString = CipherUtil.decrypt(sector12KeyA, passPhrase, salt, iv);
                                        byte[] sector12KeyAByte = hexStringToByteArray(sector12KeyAString);
                                        // Sector 12 needs its own authentication; the sector 0
                                        // authentication does not cover it.
                                        boolean isAuthenticated = mifareClassic.authenticateSectorWithKeyA(12, sector12KeyAByte);
                                        // process sector 12
                                        Sector sector12 = new Sector();
                                        sector12.setNumero(12);
                                        if (isAuthenticated) {
                                            sector12.setAutenticado(true);
                                            // Sector 12 starts at block 12 * 4 = 48, because
                                            // sectors below 32 have four blocks each.
                                            byte[] cardNumberByte = mifareClassic.readBlock(12 * 4).clone();
                                            callback.onShowDialog("Loading...");

                                            // readBlock gives 16 bytes on success, so this guard
                                            // rejects any other length.
                                            if (cardNumberByte == null || cardNumberByte.length != 16) {
                                                error.setErrorCode("-810");
                                                error.setErrorMessage("Tag was lost.");
                                                callback.onError(error);
                                                return;
                                            }

                                            String cardNumber = bytesToHexa(cardNumberByte);
                                            response.setCardNum(cardNumber);
                                            response.setCertifyCode(bytesToHexa(finalCertifyCode));

                                            // bytesToHexa pads a 16-byte block to 32 characters,
                                            // so the length test passes whenever the guard above
                                            // did, and enc decides the branch: when enc is "Y" the
                                            // raw hex block is the result; otherwise the block and
                                            // certify code go to the decode server.
                                            if (!(cardNumber.length() >= 19 && response.getEnc().equals("Y"))) {
                                                // Both values are hex-encoded, encrypted with the
                                                // session values and Base64 encoded, like the
                                                // earlier requests.
                                                cardNumberByte = CipherUtil.encrypt(bytesToHexa(cardNumberByte).getBytes(), passPhrase, salt, iv);
                                                byte[] certifyCodeByte = CipherUtil.encrypt(bytesToHexa(finalCertifyCode).getBytes(), passPhrase, salt, iv);
                                                // call decode server
                                                PayonCardDataToDecode payonCardDataToDecode = new PayonCardDataToDecode(
                                                        Base64.encodeToString(cardNumberByte, Base64.NO_WRAP),
                                                        Base64.encodeToString(certifyCodeByte, Base64.NO_WRAP));
                                                decodeCard(new DecodeDataModel(payonCardDataToDecode, "K1"), new GetDataCallback() {
                                                    @Override
                                                    public void onGetMapData(BaseMessageResponse cardMap) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                                                        // Card number, month and year each come back
                                                        // encrypted and Base64 encoded and are decrypted
                                                        // with the same session values.
                                                        byte[] cardNumberByte = Base64.decode(cardMap.getPaymentCard().getCardNumber(), Base64.NO_WRAP);
                                                        String cardNumber = CipherUtil.decrypt(cardNumberByte, passPhrase, salt, iv);
                                                        byte[] cardMonthByte = Base64.decode(cardMap.getPaymentCard().getExpiryDate().getMonth(), Base64.NO_WRAP);
                                                        String cardMonth = CipherUtil.decrypt(cardMonthByte, passPhrase, salt, iv);
                                                        byte[] cardYearByte = Base64.decode(cardMap.getPaymentCard().getExpiryDate().getYear(), Base64.NO_WRAP);
                                                        String cardYear = CipherUtil.decrypt(cardYearByte, passPhrase, salt, iv);

                                                        // The decrypted number replaces the hex block stored
                                                        // in the response before onSuccess.
                                                        response.setCardNum(cardNumber);
                                                        response.setCardYY(cardYear);
                                                        response.setCardMM(cardMonth);

                                                        callback.onSuccess(response);
                                                    }

                                                    @Override
                                                    public void onError(String errorCode, String errorMessage) {
                                                        error.setErrorCode(errorCode);
                                                        error.setErrorMessage(errorMessage);
                                                        callback.onError(error);
                                                    }
                                                });
                                            } else {
                                                // There is no decoded expiry on this path, so both
                                                // fields get "00" and the card number stays the
                                                // 32-character hex block.
                                                response.setCardYY("00");
                                                response.setCardMM("00");
                                                callback.onSuccess(response);
                                            }
                                        } else {
                                            // A failed sector 12 authentication is reported as
                                            // -803, whereas a failed sector 0 authentication
                                            // surfaces as -710.
                                            error.setErrorCode("-803");
                                            error.setErrorMessage("Please hold your card longer..");
                                            callback.onError(error);
                                        }
                                    }

                                    @Override
                                    public void onError(String errorCode, String errorMessage) {
                                        // Errors from decodeCard or getSector12keyA arrive here
                                        // with the server's code or an -8xx code.
                                        error.setErrorCode(errorCode);
                                        error.setErrorMessage(errorMessage);
                                        callback.onError(error);
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                error.setErrorCode(errorCode);
                                error.setErrorMessage(errorMessage);
                                callback.onError(error);
                            }
                        });
                    } catch (Exception ex) {
                        error.setErrorCode("-9999");
                        error.setErrorMessage(ex.getMessage());
                        callback.onError(error);
                    }
                } else {
                    // Reached when the tag is not MIFARE Classic or has no Tag object.
                    error.setErrorCode("-601");
                    error.setErrorMessage("This card type is unsupported");
                    callback.onError(error);
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // getKey failures pass through with the server's code or an -6xx code.
                error.setErrorCode(errorCode);
                error.setErrorMessage(errorMessage);
                callback.onError(error);
            }
        });
    }

    /**
     * Parses two hex digits per byte, either case, high nibble first; for example "A0FF" gives
     * {(byte) 0xA0, (byte) 0xFF}. An odd length makes charAt(i + 1) throw, and a character that is
     * not a hex digit contributes -1 from Character.digit instead of throwing.
     */
    static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
