/*
 * Retrofit POST to an index.php URL that carries its own query string, with token as the only form
 * field; the reply parses into ImpData_DeviceShare.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_DeviceShare;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceShare_My {

    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("index.php?m=&c=Api&a=sharingToOthers")
    Call<ImpData_DeviceShare> getList(
            @Field("token")String token);
}
