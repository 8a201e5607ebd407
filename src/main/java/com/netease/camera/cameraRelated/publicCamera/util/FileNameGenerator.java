package com.netease.camera.cameraRelated.publicCamera.util;

/**
 * Implementations map an image URI to a file name for the disk cache.
 */
public interface FileNameGenerator {

	/**
	 * Generates unique file name for Uri. Generated names will be used as file
	 * names in disk cache. <br />
	 * Example: it may generate hash of original file name.
	 * 
	 * @param imageUri
	 *            Original image URI
	 * @return Generated name uses for original Uri mapping
	 */
	String generate(String imageUri);
}
