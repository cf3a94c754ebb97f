/*
 * Mutable holder for a response carrying code, message, trId, key and enc strings. When Gson
 * deserializes it, field names double as JSON keys, so renaming a field changes which key it
 * reads.
 */
package com.garteno.nfc.mysdk.api.model;

public class TagKeyResponse {

    private String code;
    private String message;
    private String trId;
    private String key;
    private String enc;

    public TagKeyResponse() {
    }

    /**
     * Arguments follow field order code, message, trId, key, enc; since all are Strings, a swapped
     * pair compiles silently.
     */
    public TagKeyResponse(String code, String message, String trId, String key, String enc) {
        this.code = code;
        this.message = message;
        this.trId = trId;
        this.key = key;
        this.enc = enc;
    }

    public String getCode() {
        return code;
    }

    public String getEnc() {
        return enc;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getTrId() {
        return trId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }
}
