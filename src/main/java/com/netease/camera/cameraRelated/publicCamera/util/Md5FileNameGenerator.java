package com.netease.camera.cameraRelated.publicCamera.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {

	/**
	 * The maximum length of an extension
	 */
	private static final int MAX_EXTENSION_LENGTH = 4;

	@Override
	public String generate(String imageUri) {
		String extension = getExtension(imageUri);
		// The digest uses the platform default charset, so names for non-ASCII URIs depend on that
		// charset.
		String fileName = computeMD5(imageUri);
		return TextUtils.isEmpty(extension) ? fileName : fileName + "." + extension;
	}

	/**
	 * Computes MD5 digest for incoming {@code String} the result is MD5 Hex String
	 * 
	 * @param string
	 *            {@code String} for which MD5 digest will be computed
	 * @return MD5 digest
	 * @throws IllegalStateException
	 *             if current Java Runtime Environment does not support MD5 algorithm
	 */
	public static String computeMD5(String string) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(string.getBytes());
			return bytesToHexString(bytes);
		} catch (NoSuchAlgorithmException e) {
			// "This should not be thrown"
			throw new IllegalStateException(e);
		}
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuffer hexDigest = new StringBuffer();
		for (int i = 0, length = bytes.length; i < length; i++) {
			// %02x on each signed byte gives exactly two hex digits, so the 16-byte digest becomes
			// 32 characters.
			hexDigest.append(String.format("%02x", bytes[i]));
		}
		return hexDigest.toString();
	}

	private String getExtension(String uri) {
		int dotPos = uri.lastIndexOf('.');
		int slashPos = uri.lastIndexOf('/');
		// Only a dot after the last slash counts, and at most 4 characters may follow it.
		// "a/b.jpeg" gives "jpeg", while "a/b.jpeg1" gives "".
		String ext = dotPos == -1 || dotPos <= slashPos
				|| dotPos + 2 + MAX_EXTENSION_LENGTH <= uri.length() ? "" : uri.substring(dotPos + 1, uri.length());
		return ext;
	}
}
