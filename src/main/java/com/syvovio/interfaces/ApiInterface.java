/*
 * Retrofit declarations. getBook sends a GET to IslamicApps/ with ApiName, OrgName and sortedBy as
 * query parameters and parses the reply as a BookResponse. The other method fetches any absolute
 * URL as a raw body.
 */
package com.syvovio.interfaces;

import com.syvovio.pojo.BookResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET("IslamicApps/")
    Call<BookResponse> getBook(@Query("ApiName") String apiName, @Query("OrgName") String orgName, @Query("sortedBy") String isOldestFirst);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
