/*
 * Retrofit call that deletes one program by posting the token and the id, as article_id, in a form
 * body; the reply is ImpData_NoRequest.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_NoRequest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeleteProgram {

    @FormUrlEncoded     //提交數據時將發送FormUrl
    @POST("api/layout/delArticle")
    Call<ImpData_NoRequest> delete(
            @Field("token")String token,
            @Field("article_id")String id);
}
