/*
 * Holds an update descriptor's fields as strings, filled one tag at a time by XmlParserUtil
 * through the package-private set. A name outside the five known ones is ignored, and a repeated
 * name overwrites the earlier value.
 */
package com.selnotix.emp.android.update;

public class UpdateInfo {

	private String version;
	private String appName;
	private String downloadURL;
	private String releaseDate;
	private String releaseNotes;

	public String getVersion() {
		return version;
	}

	public String getAppName() {
		return appName;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	void set(String name, String value) {
		if ("version".equals(name)) {
			version = value;
		} else if ("appName".equals(name)) {
			appName = value;
		} else if ("downloadURL".equals(name)) {
			downloadURL = value;
		} else if ("releaseDate".equals(name)) {
			releaseDate = value;
		} else if ("releaseNotes".equals(name)) {
			releaseNotes = value;
		}
	}
}
