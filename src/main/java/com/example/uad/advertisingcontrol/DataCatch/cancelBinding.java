/*
 * Retrofit call that unbinds a device by sending token and device_id as a form-encoded body on a
 * PUT rather than a POST; the reply is ImpData_DeviceList.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_DeviceList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;

public interface cancelBinding {

    @FormUrlEncoded     //提交數據時將發送FormUrl
    @PUT("api/device/unBindDevice")
    Call<ImpData_DeviceList> cancel(
            @Field("token")String token,
            @Field("device_id")String device_id);
}
