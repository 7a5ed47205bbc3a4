package com.sc.lk.upload;

import com.sc.lk.education.model.http.response.ResponseUpload;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The file server's upload under the base URL ".../fms/": the map's parts, made a multipart by ChunkingConverterFactory. */
public interface UploadFileApi {
    @POST("upload")
    Call<ResponseUpload> upload(@Query("fileName") String fileName, @Body Map<String, RequestBody> params);
}
