/*
 * Retrofit POST to an index.php URL that carries its own query string, sending a single form
 * field, id, and parsing the reply into ImpData_DiscoveryProgram.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_DiscoveryProgram;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Discovery_private {
    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("index.php?m=&c=Api&a=getFindMenuContent")
    Call<ImpData_DiscoveryProgram> getList(
            @Field("id")String id);
}
