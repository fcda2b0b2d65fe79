package de.javagl.jgltf.dynamx.impl.v1;

import de.javagl.jgltf.impl.v1.GlTFChildOfRootProperty;

/**
 * An image data used to create a texture.
 */
public class Image extends GlTFChildOfRootProperty {
	/**
	 * The uri of the image.
	 */
	private String uri;

	/**
	 * Set the uri of this image.
	 * 
	 * @param uri
	 *            The uri of this image. <strong>Must not</strong> be
	 *            <code>null</code>
	 */
	public void setUri(String uri) {
		// Null is rejected here, but getUri still returns null if setUri was never called.
		if (uri == null) {
			throw new NullPointerException(
					"Invalid value for uri: null, may not be null");
		}
		this.uri = uri;
	}

	/**
	 * Returns the uri of this image.
	 * 
	 * @return The uri of this image.
	 */
	public String getUri() {
		return uri;
	}
}
