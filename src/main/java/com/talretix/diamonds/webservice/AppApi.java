/*
 * Builds the Retrofit service for APIInterface. logging() supplies the OkHttp client, then
 * initialize() sets the base URL, adds the Gson and scalar converters and creates the interface
 * proxy. Any exception during setup is printed and initialize() returns null, so callers must
 * check the result.
 */
package com.talretix.diamonds.webservice;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Fire Diamonds App API Endpoints
 */
public class AppApi {

    static final String BASE_URL = "https://backend.example/App/FireDiamond/API/";

    /**
     * System property that points the app at another backend (a local stand-in, for instance).
     */
    public static final String BASE_URL_PROPERTY = "diamonds.base_url";

    /**
     * Initialize Api Service
     */
    public static APIInterface initialize() {
        OkHttpClient client;
        APIInterface apiInterface = null;

        try {
            client = logging();

            // The system property overrides BASE_URL when set. Retrofit rejects a base URL that
            // does not end in a slash, so that case lands in the catch and yields null.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(client);

            // Retrofit builds a proxy whose methods turn each annotated call into a POST against
            // the base URL.
            apiInterface = builder.build().create(APIInterface.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiInterface;
    }


    public static OkHttpClient logging() {

        // No level is set, so the interceptor stays at its default level NONE and logs nothing.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        return new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();


    }
}
