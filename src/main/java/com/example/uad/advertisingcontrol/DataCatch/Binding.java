/*
 * Retrofit call that binds a device by posting token and device_id as a form-encoded body; the
 * reply parses into ImpData_DeviceList.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_DeviceList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Binding {

    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("api/device/bindDevice")
    Call<ImpData_DeviceList> binding(
            @Field("token")String token,
            @Field("device_id")String device_id);
}
