/*
 * Retrofit call that registers an account by posting account, password, mobile_tel and mobile_code
 * as form fields; the reply parses into ImpData_Login.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_Login;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Registration {
    @FormUrlEncoded
    @POST("api/member/register")
    Call<ImpData_Login> register(
            @Field("account") String account,
            @Field("password") String password,
            @Field("mobile_tel") String mobile_tel,
            @Field("mobile_code") String mobile_code);
}
