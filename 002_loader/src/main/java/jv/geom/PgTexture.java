package jv.geom;

import java.awt.Image;

/**
 * Texture of a geometry: the image that the texture coordinates of the geometry refer to.
 */
public class PgTexture {
	/** Image of the texture. */
	protected Image		m_image;

	/** Image of the texture, null if none. */
	public Image getImage() {
		return m_image;
	}
	/** Set the image of the texture. */
	public void setImage(Image image) {
		// The image is kept as given; null leaves the texture without an image.
		m_image = image;
	}
}
