/*
 * Holds the update check response as Gson fills it from JSON keys such as verCode, verName and
 * forceUpdate. Numeric fields are boxed, so an absent key leaves them null. rate stays a string
 * that UpdateChecker.maybeUpdate parses, and only md5 and versionName have setters, which
 * checkUpdate uses to replace empty values with "".
 */
package app.update.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

/**
 * 版本升级返回信息
 *
 */
public class UpdateInfo extends NetResponse {

	@SerializedName("verCode")
	@Expose
	private Integer versionCode;

	@SerializedName("verName")
	@Expose
	private String versionName;

	@SerializedName("url")
	@Expose
	private String url;
	
	@SerializedName("md5")
	@Expose
	private String md5;

	@SerializedName("description")
	@Expose
	private String description;

	@SerializedName("minVerCode")
	@Expose
	private Integer minVersionCode;

	@SerializedName("JSONSign")
	@Expose
	private String jsonSign;

	/**
	 * A value above 0 makes the update mandatory in UpdateChecker, which hides the later button
	 * and closes all screens on cancel.
	 */
	@SerializedName("forceUpdate")
	@Expose
	private Integer forceUpdate;

	@SerializedName("rate")
	@Expose
	private String rate;

	public String getDescription() {
		return description;
	}

	public Integer getForceUpdate() {
		return forceUpdate;
	}

	public String getMd5() {
		return md5;
	}

	public String getRate() {
		return rate;
	}

	public String getUrl() {
		return url;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
