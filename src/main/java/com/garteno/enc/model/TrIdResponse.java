/*
 * Mutable holder for the code, message and trId strings returned by LoginAPI.getTrId; Gson fills
 * it by field name, so renaming a field changes which JSON key it reads.
 */
package com.garteno.enc.model;

public class TrIdResponse {

    private String code;
    private String message;
    private String trId;

    public TrIdResponse() {
    }

    public TrIdResponse(String code, String message, String trId) {
        this.code = code;
        this.message = message;
        this.trId = trId;
    }

    public String getCode() {
        return code;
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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }
}
