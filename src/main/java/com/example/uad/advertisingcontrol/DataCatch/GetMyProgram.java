/*
 * Retrofit GET for the token owner's layout list, with the token as a query parameter; the reply
 * is ImpData_MyProgram.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_MyProgram;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetMyProgram {

    @GET("api/layout/getLayoutList")
    Call<ImpData_MyProgram> getProgramList(
            @Query("token")String token);
}
