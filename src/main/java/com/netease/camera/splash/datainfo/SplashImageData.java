package com.netease.camera.splash.datainfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Serialized by hand through Externalizable, so the class must keep a public no-argument
 * constructor; the implicit default one serves.
 */
public class SplashImageData implements Externalizable {
	private String message;
	private int code;
	private List<StartUpAdsEntity> startUpAds;

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * @param startUpAds
	 *            the startUpAds to set
	 */
	public void setStartUpAds(List<StartUpAdsEntity> startUpAds) {
		this.startUpAds = startUpAds;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the startUpAds
	 */
	public List<StartUpAdsEntity> getStartUpAds() {
		return startUpAds;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Fields are read in the same order writeExternal writes them: message, code, then the
		// list. Reordering one method without the other breaks the stream.
		message = (String) input.readObject();
		code = input.readInt();
		startUpAds = (List<SplashImageData.StartUpAdsEntity>) input.readObject();

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(message);
		output.writeInt(code);
		// The whole list goes out as one object, so every element must be serializable too, which
		// StartUpAdsEntity is.
		output.writeObject(startUpAds);

	}

	/**
	 * Static nested so the stream can construct it without an outer instance. The field order must
	 * match readExternal.
	 */
	public static class StartUpAdsEntity implements Externalizable {
		private String picUrl;
		private String link;
		private String title;

		/**
		 * @param picUrl
		 *            the picUrl to set
		 */
		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		/**
		 * @param link
		 *            the link to set
		 */
		public void setLink(String link) {
			this.link = link;
		}

		/**
		 * @param title
		 *            the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @return the picUrl
		 */
		public String getPicUrl() {
			return picUrl;
		}

		/**
		 * @return the link
		 */
		public String getLink() {
			return link;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
			picUrl = (String) input.readObject();
			link = (String) input.readObject();
			title = (String) input.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			output.writeObject(picUrl);
			output.writeObject(link);
			output.writeObject(title);
		}

	}
}
