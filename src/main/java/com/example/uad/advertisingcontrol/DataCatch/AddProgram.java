/*
 * Retrofit call for uploading a new program. The token, title, cate_id and is_overt values travel
 * as URL query parameters, while each photo part goes in the multipart body. The reply parses into
 * ImpData_NoRequest.
 */
package com.example.uad.advertisingcontrol.DataCatch;

import com.example.uad.advertisingcontrol.Model.ImpData_NoRequest;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AddProgram {
    @Multipart      //註解，標識攜帶形式為文件的網路請求

    @POST("api/layout/addLayout")
    Call<ImpData_NoRequest> Program_Add(
            @Query("token")String token,
            @Query("title")String title,
            @Query("cate_id")String cate_id,
            @Query("is_overt")String is_overt,
            @Part List<MultipartBody.Part> photo);

}
