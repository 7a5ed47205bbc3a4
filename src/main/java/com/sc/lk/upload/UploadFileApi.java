package com.sc.lk.upload;

import com.sc.lk.education.model.http.response.ResponseUpload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/** The file server's upload: the parts of the map, under the base URL ".../fms/". */
public interface UploadFileApi {
    /** The values are declared as {@code ?} so Retrofit asks ChunkingConverterFactory for them, not its own RequestBody converter. */
    @Multipart
    @POST("upload")
    Call<ResponseUpload> upload(@Query("fileName") String fileName, @PartMap Map<String, ?> params);
}
