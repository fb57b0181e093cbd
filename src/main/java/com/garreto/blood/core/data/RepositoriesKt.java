package com.garreto.blood.core.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.ranges.IntProgressionIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RepositoriesKt {

    /**
     * Null when missing, or when the value is not numeric, since optDouble gives NaN then.
     */
    static final Double dblN(JSONObject json, String key) {
        return has0(json, key) && !Double.isNaN(json.optDouble(key)) ? json.optDouble(key) : null;
    }

    /**
     * Absent keys and JSON null both count as missing.
     */
    static final boolean has0(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key);
    }

    /**
     * optLong falls back to 0 for a non-numeric value, so "abc" gives 0, not null.
     */
    static final Long longN(JSONObject json, String key) {
        return has0(json, key) ? Long.valueOf(json.optLong(key)) : null;
    }

    // Keeps only the string elements of the array.
    static final List<String> strList(JSONObject json, String key) {
        // Null when the key is absent or not an array. An empty array gives an empty list.
        JSONArray jsArr = json.optJSONArray(key);
        if (jsArr != null) {
            Iterable indices = ExceptionsKt.until(0, jsArr.length());
            ArrayList<String> result = new ArrayList<>();
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                Object element = jsArr.opt(((IntProgressionIterator) it).nextInt());
                String str = element instanceof String ? (String) element : null;
                if (str != null) {
                    result.add(str);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * optString turns non-strings into text, for example 5 becomes "5".
     */
    static final String strN(JSONObject json, String key) {
        return has0(json, key) ? json.optString(key) : null;
    }
}
