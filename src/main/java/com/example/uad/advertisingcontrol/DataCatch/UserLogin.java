/*
 * Retrofit login call that posts emp_no and pwd as form-encoded fields; the reply parses into
 * ImpData_Login.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_Login;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserLogin {
    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("api/member/login")
    Call<ImpData_Login> UserLogin(
            @Field("emp_no") String emp_no,
            @Field("pwd") String pwd);

}
