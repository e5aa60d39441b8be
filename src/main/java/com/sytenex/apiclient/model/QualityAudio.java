/*
 * Describes one audio rendition: preset, type, size, duration, bit rate with its unit string,
 * language, channel count, identifier and file paths, each bound by its field name to a column of
 * tQualityAudio. It is Serializable so it can travel inside a serialized Audio, which holds one as
 * its selected quality and a list of them. Every method is a plain accessor.
 */
package com.sytenex.apiclient.model;

import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.io.Serializable;

@Table (name="tQualityAudio")
public class QualityAudio extends ParentData implements Serializable {

	// Constant so serialized Audio graphs that contain this object stay loadable across compatible
	// class changes.
	private static final long serialVersionUID = 1L;
	
	@TableField(datatype = 6, name = "preset")
	private String preset;

	// Numeric fields are primitives, so an unset filesize, duration, bitRate, numOfChannels,
	// identifier or lastPetition reads as 0 and cannot be told apart from a real zero.
	@TableField(datatype = 3, name = "filesize")
	private long filesize;

	@TableField(datatype = 6, name = "type")
	private String type;

	@TableField(datatype = 3, name = "duration")
	private long duration;

	// bitRate holds only the number; bitRateUnit is stored beside it as a separate string column.
	@TableField(datatype = 2, name = "bitRate")
	private int bitRate;

	@TableField(datatype = 6, name = "bitRateUnit")
	private String bitRateUnit;

	@TableField(datatype = 6, name = "language")
	private String language;

	@TableField(datatype = 2, name = "numOfChannels")
	private int numOfChannels;
	
	@TableField(datatype = 6, name = "previewPath")
	private String previewPath;
	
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

	public int getNumOfChannels() {
		return numOfChannels;
	}

	public void setNumOfChannels(int numOfChannels) {
		this.numOfChannels = numOfChannels;
	}
	
	public String getPreviewPath() {
		return previewPath;
	}
	
	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}
}
