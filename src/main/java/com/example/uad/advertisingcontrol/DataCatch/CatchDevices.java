/*
 * Retrofit GET for the devices bound to the token, which is sent as a query parameter.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_DeviceList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CatchDevices {

    @GET("api/device/selectBindDevice")
    Call<ImpData_DeviceList> getList(
            @Query("token")String token);
}
