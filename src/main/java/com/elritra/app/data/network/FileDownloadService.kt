/*
 * Defines one streaming GET whose URL is supplied per call, with headers asking caches neither to
 * serve nor store the response.
 */
package com.elritra.app.data.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileDownloadService {
    @Streaming
    @GET
    @Headers("Cache-Control: no-cache, no-store")
    suspend fun downloadFile(@Url fileUrl: String): Response<ResponseBody>
}
