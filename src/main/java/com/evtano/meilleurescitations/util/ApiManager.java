/*
 * Builds one shared Retrofit service for the quotes API when the class is first loaded, and
 * getService hands it out. The interface maps the paging queries onto one endpoint, and getNext
 * follows an absolute next-page address taken from a previous response.
 */
package com.evtano.meilleurescitations.util;

import com.evtano.meilleurescitations.model.ApiResult;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class ApiManager {
    private static ApiManagerService service;

    static {
        createService();
    }

    public static ApiManagerService getService() {
        return service;
    }

    private static void createService() {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("quotes.api.url", "http://quotes-api.example/v2/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        service = retrofit.create(ApiManagerService.class);
    }

    public interface ApiManagerService {
        @GET("quotes.php")
        Call<ApiResult> getQuotesAfter(@Query("id_site") long siteId, @Query("after") long lastId);

        @GET("quotes.php")
        Call<ApiResult> getQuotesBefore(@Query("id_site") long siteId, @Query("before") long firstId);

        @GET("quotes.php")
        Call<ApiResult> getLastQuotes(@Query("id_site") long siteId);

        @GET
        Call<ApiResult> getNext(@Url String nextUrl);
    }
}
