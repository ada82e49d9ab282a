package com.fenveria.remoteconfig;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Class used to read JSON data from the app assets
 */
public class AssetJsonLoader {

    /**
     * @param context is the application Context
     *
     * @param assetPathToJson The path to the JSON
     * @return a map with key and values or null if the JSON cannot be read for some reason
     */
    public static Map<String, Object> loadJsonAsset( Context context,String assetPathToJson)  {
        String json;
        try {
            InputStream is = context.getAssets().open(assetPathToJson);

            int size = is.available();

            byte[] buffer = new byte[size];

            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);

            is.close();

            // The asset bytes are decoded as UTF-8.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // TypeToken keeps the generic Map type at runtime. Gson returns JSON numbers as Double and
        // nested objects as maps. Empty input yields null, while malformed JSON throws rather than
        // returning null.
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        Gson gson = new Gson();
        Map<String, Object> loadedJson = gson.fromJson(json, type);

        return loadedJson;
    }
}
