/*
 * Checks that an Image keeps the uri set on it, and that setting null throws NullPointerException
 * without replacing the stored uri.
 */
package de.javagl.jgltf.dynamx.impl.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ImageTest {
	@Test
	public void holdsItsUriAndRefusesNull() {
		Image image = new Image();
		image.setUri("texture.png");
		assertThrows(NullPointerException.class, () -> image.setUri(null));
		assertEquals("texture.png", image.getUri());
	}
}
