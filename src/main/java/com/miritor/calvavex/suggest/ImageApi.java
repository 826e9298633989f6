/*
 * Retrofit interface for one multipart POST to the client's base URL. It sends the signed fields
 * of FileUploadUrlModel, a content type and the file, and parses the response as XmlModel.
 */
package com.miritor.calvavex.suggest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ImageApi {
    /**
     * "./" resolves against the Retrofit base URL, so the request goes to the base path itself.
     */
    @Multipart
    @POST("./")
    Call<XmlModel> setDataUrl(
            @Part("key") RequestBody key,
            @Part("x-amz-credential") RequestBody xAmzCredential,
            @Part("x-amz-algorithm") RequestBody xAmzAlgorithm,
            @Part("x-amz-date") RequestBody xAmzDate,
            @Part("policy") RequestBody policy,
            @Part("x-amz-signature") RequestBody xAmzSignature,
            @Part("Content-Type") RequestBody fileType,
            @Part("success_action_status") RequestBody successActionStatus,
             @Part MultipartBody.Part file);
}
