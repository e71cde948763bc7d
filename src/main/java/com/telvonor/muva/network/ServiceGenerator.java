package com.telvonor.muva.network;

import com.telvonor.muva.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the one Retrofit client the app shares. The system property muva.base_url, when set,
 * replaces Constants.BASE_URL, so runs and tests can reach a server on this machine.
 */
public class ServiceGenerator {

    public static final String BASE_URL_PROPERTY = "muva.base_url";

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, Constants.BASE_URL);
        // Built again only when the base url setting has changed since the last call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
