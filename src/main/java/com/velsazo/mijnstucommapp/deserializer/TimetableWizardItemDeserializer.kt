/*
 * Builds a TimetableWizardItem from a JSON object. The title and results are read with a new Gson
 * instead of the context, so adapters registered on the calling Gson do not apply to them. Options
 * are flattened into a list of KeyValue pairs, and results become a list of SearchResult.
 */
package com.velsazo.mijnstucommapp.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.velsazo.mijnstucommapp.models.timetable.KeyValue
import com.velsazo.mijnstucommapp.models.timetable.SearchResult
import com.velsazo.mijnstucommapp.models.timetable.TimetableWizardItem
import java.lang.reflect.Type

class TimetableWizardItemDeserializer : JsonDeserializer<TimetableWizardItem>{
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TimetableWizardItem {
        val jsonObject = json.getAsJsonObject()
        val gson = Gson();
        var item = TimetableWizardItem();
        item.title = gson.fromJson(
            jsonObject.get("title"),
            String::class.java
        );
        var options = ArrayList<KeyValue>();
        // A JSON null here leaves item.options unset instead of setting an empty list.
        if (!jsonObject.get("options").isJsonNull()) {
            var jsonOptions = jsonObject.getAsJsonArray("options");

            var keyValue: KeyValue;

            val size: Int = jsonOptions.size();
            if (size > 0) {
                for (index in 0..(size - 1)) {
                    var itemOptions = jsonOptions.get(index).getAsJsonObject()
                    // Each entry of each option object becomes its own pair, e.g.
                    // [{"a":"1","b":"2"},{"c":"3"}] gives a=1, b=2, c=3 in that order; a value
                    // that is an object or array makes getAsString throw.
                    for (entry in itemOptions.entrySet()) {
                        keyValue = KeyValue();
                        keyValue.key = entry.key;
                        keyValue.value = entry.value.getAsString();
                        options.add(keyValue);
                    }
                }
            }
            item.options = options;
        }

        // Unlike options, results may be missing or null, and either case leaves item.results
        // untouched.
        if (jsonObject.get("results") != null && !jsonObject.get("results").isJsonNull()) {
            item.results = gson.fromJson(
                jsonObject.getAsJsonArray("results"),
                object : TypeToken<ArrayList<SearchResult>>() {}.type
            );
        }

        return item;
    }

    companion object
}
