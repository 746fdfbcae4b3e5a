package com.ss.baselib.core.http.converter.factory;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The converter of the cash-out client: JSON through Gson, as on the stat server.
 */
public class CustomConverterFactory {

    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}
