/*
 * Checks that BackendVersion compares component by component as numbers: 1.102.3, of NPM type,
 * counts as at least 1.41.0, while 1.9.9 does not, because 9 is less than 41.
 */
package com.velsazo.mijnstucommapp.models.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackendVersionTest {

	@Test
	public void comparesAsSemanticVersions() {
		BackendVersion threshold = new BackendVersion("1.41.0");

		assertTrue(new BackendVersion("1.41.0").isAtLeast(threshold));
		assertTrue(new BackendVersion("1.102.3", BackendVersion.Type.NPM).isAtLeast(threshold));
		assertFalse(new BackendVersion("1.9.9").isAtLeast(threshold));
	}
}
