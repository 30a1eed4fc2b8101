/*
 * Posts emp_no and pwd to the same login endpoint as UserLogin, but parses the reply into
 * RefreshModel instead of ImpData_Login.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.RefreshModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostDemo {
    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("api/member/login")
    Call<RefreshModel> postDemo(
            @Field("emp_no") String emp_no,
            @Field("pwd") String pwd);
}
