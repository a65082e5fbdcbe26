/*
 * Declares Retrofit endpoints relative to the configured base URL. Three GETs fetch catalogs and
 * four POSTs send a map as the request body, and each returns the raw JsonElement for callers to
 * parse.
 */
package com.cylara.edu.kh.model.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Interface used for Retrofit API call EndPoint for each Services.
 */

public interface BaseEndPointAPI {
    @GET("books")
    Call<JsonElement> getAllBooks();

    @GET("stories")
    Call<JsonElement> getAllStories();

    @GET("images")
    Call<JsonElement> getAllImages();

    /**
     * The Gson converter writes the map entries as fields of one JSON object.
     */
    @POST("histories")
    Call<JsonElement> saveHistories(@Body Map<String, Object> bodyParams);

    @POST("route_tracking")
    Call<JsonElement> userRouting(@Body Map<String, Object> bodyParams);

    @POST("ratings")
    Call<JsonElement> userRating(@Body Map<String, Object> bodyParams);

    @POST("devices")
    Call<JsonElement> userRegistration(@Body Map<String, Object> bodyParams);
}
