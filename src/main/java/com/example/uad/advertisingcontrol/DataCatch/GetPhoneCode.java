/*
 * Retrofit call that asks for a phone code by posting mobile_tel and a caller-chosen state field;
 * the reply parses into ImpData_NoRequest.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_NoRequest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetPhoneCode {
    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("api/api/phoneGetCode")
    Call<ImpData_NoRequest> GetCode(
        @Field("mobile_tel") String phone,
            @Field("state")String mode);
}
