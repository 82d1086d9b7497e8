/*
 * Checks that TimetableWizardItem JSON, read by a default Gson, comes out flattened. Each options
 * object's fields become key/value entries in field order. The results are read as SearchResult
 * objects with id and name. When options is null and results is absent, both getters return null
 * rather than empty lists.
 */
package com.velsazo.mijnstucommapp.models.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class TimetableWizardItemDeserializerTest {

	// The item names its deserializer itself, so a plain Gson (as Retrofit's converter uses) applies it.
	private final Gson gson = new Gson();

	@Test
	public void flattensOptionsAndReadsResultsAsSearchResults() {
		String json = "{\"title\":\"Klas\",\"options\":[{\"a\":\"1\",\"b\":\"2\"}],"
				+ "\"results\":[{\"id\":\"t1\",\"name\":\"4A\"}]}";

		TimetableWizardItem item = gson.fromJson(json, TimetableWizardItem.class);

		assertEquals("Klas", item.getTitle());
		// The one options object with fields a and b yields two entries; the second is key "b"
		// with value "2".
		assertEquals(2, item.getOptions().size());
		assertEquals("b", item.getOptions().get(1).getKey());
		assertEquals("2", item.getOptions().get(1).getValue());
		SearchResult result = item.getResults().get(0);
		assertEquals("t1", result.getId());
		assertEquals("4A", result.getName());
	}

	@Test
	public void nullOptionsAndMissingResultsStayUnset() {
		TimetableWizardItem item = gson.fromJson("{\"title\":\"x\",\"options\":null}", TimetableWizardItem.class);

		assertNull(item.getOptions());
		assertNull(item.getResults());
	}
}
