/*
 * Declares two header-only POST endpoints for the payment gateway, resolved against the Retrofit
 * base URL.
 */
package com.garteno.enc.service;

import com.garteno.enc.model.KeyResponse;
import com.garteno.enc.model.TrIdResponse;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginAPI {

    /**
     * Sends the same five identifying headers as getTrId plus a tr-id header; TrIdResponse carries
     * a trId field of that name.
     */
    @POST("/v1/payment/reqSegmentEncKey")
    Call<KeyResponse> getKey(@Header("client-type") String clientType,
                                     @Header("os-ver") int osVer,
                                     @Header("os-name") String osName,
                                     @Header("app-id") String appId,
                                     @Header("valid-key") String validKey,
                                     @Header("tr-id") String trId);

    /**
     * The os-ver header is sent as an int, turned into its decimal text by Retrofit.
     */
    @POST("/v1/payment/keyReq")
    Call<TrIdResponse> getTrId(@Header("client-type") String clientType,
                                   @Header("os-ver") int osVer,
                                   @Header("os-name") String osName,
                                   @Header("app-id") String appId,
                                   @Header("valid-key") String validKey);
}
