package com.rensarix.nativereflect.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;

import java.util.HashMap;
import java.util.List;

public class GsonUtils {

    /**
     * Parses a stored key config {"type":[{"hsKeyData":{...}}]}. The entries are built as HSKeyBean.
     * Returns null when the text cannot be parsed.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<Integer, List<HSBaseKeyBean>> fromConfig(String config) {
        try {
            Gson gson = new Gson();
            HashMap<Integer, List<HSKeyBean>> data = gson.fromJson(config, new TypeToken<HashMap<Integer, List<HSKeyBean>>>() {
            }.getType());
            return (HashMap<Integer, List<HSBaseKeyBean>>) (HashMap<Integer, ?>) data;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static String toConfig(HashMap<Integer, List<HSBaseKeyBean>> map) {
        return new Gson().toJson(map);
    }
}
