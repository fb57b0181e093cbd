package com.garreto.blood.doctor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgressionIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChambersKt {

    public static final int MAX_CHAMBER_TIMES = 4;

    /** Reads a JSON `times` array into chamber times, skipping non-object entries; null gives an empty list. */
    public static final List<ChamberTime> parseTimes(JSONArray arr) {
        // A null array yields the shared empty list, not a new list, so callers must not add to
        // the result.
        if (arr == null) return (List) EmptyList.INSTANCE;
        int length = arr.length();
        Iterable indices = ExceptionsKt.until(0, length);
        ArrayList<JSONObject> objects = new ArrayList<>();
        Iterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            // optJSONObject gives null for entries that are not objects, so they are dropped:
            // [{...}, 5, {...}] yields two times, and result positions no longer match array
            // positions.
            JSONObject object = arr.optJSONObject(((IntProgressionIterator) iterator).nextInt());
            if (object != null) {
                objects.add(object);
            }
        }
        // Sized to the number of kept objects, since each one maps to exactly one ChamberTime.
        ArrayList<ChamberTime> times = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(objects, 10));
        int size = objects.size();
        int i = 0;
        while (i < size) {
            JSONObject t = objects.get(i);
            i++;
            times.add(new ChamberTime(AreasKt.ints(t.optJSONArray("days")), AreasKt.str(t, "start"), AreasKt.str(t, "end")));
        }
        return times;
    }

}
