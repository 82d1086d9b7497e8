/*
 * Serializes a talent Profile into a JSON object that holds its talent hash and an "answers"
 * object keyed by each question key as a string. serialize walks profile.answers by index through
 * keyAt. For each key, the type of the first answer in its list picks the shape: radio gives one
 * id, checkbox gives an array of every id, and map gives an object built by buildMapAnswer. Empty
 * lists and any other answer types leave that key out.
 */
package com.velsazo.mijnstucommapp.deserializer

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.velsazo.mijnstucommapp.models.talent.Answer
import com.velsazo.mijnstucommapp.models.talent.Profile
import java.lang.reflect.Type

class TalentProfileSerializer : JsonSerializer<Profile> {

    private fun hasContent(answer: Answer?): Boolean {
        // A null answer gives false through the safe call, so only an existing answer with
        // non-null content counts.
        return answer?.content !== null;
    }

    // Map answers carry the radius as id; city name and coordinates come from the answers keyed by content.
    private fun buildMapAnswer(list: List<Answer>, answer: Answer): JsonObject {
        var mapObject = JsonObject();
        mapObject.addProperty("radius", answer.id);

        // addProperty replaces an existing member, so if several answers share a content key, the
        // last one in the list wins.
        list.forEach {
            val content: String? = it.content
            if (hasContent(it) && content == "city_name") {
                mapObject.addProperty("name", it.title)
                return@forEach
            }

            if (hasContent(it) && content == "latitude") {
                // The title must be a numeric string; a null title or a value such as "abc" throws
                // here and aborts the whole serialization.
                mapObject.addProperty("latitude", it.title!!.toDouble());
                return@forEach
            }

            if (hasContent(it) && content == "longitude") {
                mapObject.addProperty("longitude", it.title!!.toDouble());
                return@forEach
            }
        };

        return mapObject;
    }

    private fun buildIdArray(list: List<Answer>): JsonArray {
        var arr = JsonArray();
        list.forEach {
            // Ids are kept in list order, duplicates included, e.g. answers with ids 3, 7 and 3
            // give [3,7,3].
            arr.add(it.id);
        }

        return arr;
    }

    override fun serialize(
        profile: Profile,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        var root = JsonObject()
        root.addProperty("talent_hash", profile.talentHash)

        val answersObject = JsonObject();

        val size: Int = profile.answers.size();
        if (size > 0) {
            for (index in 0..(size - 1)) {
                val key: Int = profile.answers.keyAt(index);
                val list: List<Answer>? = profile.answers[key];
                if (list.isNullOrEmpty()) {
                    continue;
                }

                // The first answer decides the shape for its key, e.g. key 12 holding one radio
                // answer with id 4 becomes "12": 4.
                val answer: Answer = list[0];
                when {
                    "radio" == answer.answerType -> {
                        answersObject.addProperty(key.toString(), answer.id);
                    };

                    "checkbox" == answer.answerType -> {
                        val array = buildIdArray(list);
                        answersObject.add(key.toString(), array);
                    };

                    "map" == answer.answerType -> {
                        val mapObject = buildMapAnswer(list, answer);
                        answersObject.add(key.toString(), mapObject);
                    };
                }
            }
        }

        root.add("answers", answersObject);
        return root;
    }
}
