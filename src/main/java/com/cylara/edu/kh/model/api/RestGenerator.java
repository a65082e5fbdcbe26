package com.cylara.edu.kh.model.api;

import android.support.annotation.NonNull;

import com.cylara.edu.kh.model.data.contract.BaseResourceURLConfiguration;
import com.cylara.edu.kh.model.data.contract.RESTBodyAndHeaderConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * create Api links adn supply header body into each requests for permit to take response from the server.
 */
public class RestGenerator {

    /**
     * API request URL with auth token header configuration.
     * @return : return BaseEndPointAPI Object include with the URL for REST call and plus with a Auth Token for auth to
     * Each request to the server....
     */
    public static BaseEndPointAPI createServiceWithAuth() {
        // Get configuration for URL
        final BaseResourceURLConfiguration resourceUrlConfig = BaseResourceURLConfiguration.getInstance();
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        //Add header for this OkHttp client method....
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.addHeader("Authorization", resourceUrlConfig.BASE_AUTH_TOKEN);

                requestBuilder.method(original.method(), original.body());

                return chain.proceed(requestBuilder.build());
            }
        });

        okHttpClient.readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = okHttpClient.build();

        // Initialized to the Retrofit.
        Retrofit.Builder builder = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .baseUrl(resourceUrlConfig.BASE_API_URL);
        builder.client(client);
        Retrofit retrofit = builder.build();
        return retrofit.create(BaseEndPointAPI.class);
    }

    /**
     * API request URL with auth token and device header configuration.
     * @return : return BaseEndPointAPI Object include with the URL for REST call and plus with a Auth Token for auth to
     * Each request to the server....
     */
    public static BaseEndPointAPI createServiceWithAuthAndHeader() {
        // Get configuration for URL
        final RESTBodyAndHeaderConfig headerConfig = RESTBodyAndHeaderConfig.getInstance();
        final BaseResourceURLConfiguration resourceUrlConfig = BaseResourceURLConfiguration.getInstance();
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        //Add header for this OkHttp client method....
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", resourceUrlConfig.BASE_AUTH_TOKEN);
                for (String key: headerConfig.mRequestHeaders.keySet()) {
                    if (headerConfig.mHeadKey.contains(key) && headerConfig.mRequestHeaders.get(key) != null)
                        requestBuilder.addHeader(key, "" + headerConfig.mRequestHeaders.get(key));
                }
                requestBuilder.method(original.method(), original.body());
                return chain.proceed(requestBuilder.build());
            }
        });

        okHttpClient.readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = okHttpClient.build();

        // Initialized to the Retrofit.
        Retrofit.Builder builder = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .baseUrl(resourceUrlConfig.BASE_API_URL);
        builder.client(client);
        Retrofit retrofit = builder.build();
        return retrofit.create(BaseEndPointAPI.class);
    }
}
