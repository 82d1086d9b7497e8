/*
 * Checks ValidField's validate result: the required code for empty text, the invalid code for a
 * malformed email, and null for valid input. A NAME field accepts any text.
 */
package com.velsazo.mijnstucommapp.models.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidFieldTest {

	private static Integer validate(String text, Fields field) {
		// The 1 and 2 passed here come back as the codes the test expects: 1 for empty, 2 for
		// malformed.
		return new ValidField(new SpannableStringBuilder(text), 1, 2, field).validate();
	}

	@Test
	public void emptyIsRequiredAndMalformedEmailIsInvalid() {
		assertEquals(Integer.valueOf(1), validate("", Fields.EMAIL));
		assertEquals(Integer.valueOf(2), validate("jan@", Fields.EMAIL));
		assertNull(validate("jan@school.nl", Fields.EMAIL));
		assertNull(validate("anything", Fields.NAME));
	}
}
