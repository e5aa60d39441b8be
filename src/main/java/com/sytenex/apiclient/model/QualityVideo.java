/*
 * Describes one video rendition with the same properties as QualityAudio minus the channel count,
 * plus height and width, each bound by its field name to a column of tQualityVideo. Unlike
 * QualityAudio it does not implement Serializable, matching Video, which holds one as its selected
 * quality and a list of them. Every method is a plain accessor.
 */
package com.sytenex.apiclient.model;

import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

@Table (name="tQualityVideo")
public class QualityVideo extends ParentData {

	@TableField(datatype = 6, name = "preset")
	private String preset;

	// Numeric fields are primitives, so an unset filesize, duration, bitRate, height, width,
	// identifier or lastPetition reads as 0 and cannot be told apart from a real zero.
	@TableField(datatype = 3, name = "filesize")
	private long filesize;

	@TableField(datatype = 6, name = "type")
	private String type;

	@TableField(datatype = 3, name = "duration")
	private long duration;

	@TableField(datatype = 2, name = "bitRate")
	private int bitRate;

	// bitRate holds only the number; bitRateUnit is stored beside it as a separate string column.
	@TableField(datatype = 6, name = "bitRateUnit")
	private String bitRateUnit;

	@TableField(datatype = 6, name = "language")
	private String language;

	@TableField(datatype = 6, name = "previewPath")
	private String previewPath;

	@TableField(datatype = 2, name = "height")
	private int height;
	
	@TableField(datatype = 2, name = "width")
	private int width;

	@TableField(datatype = 6, name = "urlPetition")
	private String urlPetition;

	@TableField(datatype = 3, name = "identifier")
	private long identifier;

	@TableField(datatype = 6, name = "filePath")
	private String filePath;
	
	@TableField(datatype = 3, name = "lastPetition")
	private long lastPetition;

	// Implements accessors declared in a supertype, backed by this object's own field.
	@Override
	public String getUrlPetition() {
		return urlPetition;
	}

	@Override
	public void setUrlPetition(String urlPetition) {
		this.urlPetition = urlPetition;
	}

	@Override
	public long getLastPetition() {
		return lastPetition;
	}

	@Override
	public void setLastPetition(long lastPetition) {
		this.lastPetition = lastPetition;
	}

	public long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getPreset() {
		return preset;
	}

	public void setPreset(String preset) {
		this.preset = preset;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public String getBitRateUnit() {
		return bitRateUnit;
	}

	public void setBitRateUnit(String bitRateUnit) {
		this.bitRateUnit = bitRateUnit;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPreviewPath() {
		return previewPath;
	}
	
	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
}
