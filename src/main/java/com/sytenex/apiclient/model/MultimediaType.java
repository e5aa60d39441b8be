/*
 * Holds a multimedia type as an id and a name bound to the tMultimediaType table, with id stored
 * under the column idMultimediaType, plus its own urlPetition and lastPetition values behind
 * overridden supertype accessors.
 */
package com.sytenex.apiclient.model;

import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.io.Serializable;

@Table (name="tMultimediaType")
public class MultimediaType extends ParentData implements Serializable {

	// Fixed so serialized MultimediaType objects, including those nested inside a serialized
	// Audio, stay readable after compatible class changes.
	private static final long serialVersionUID = 1L;
	
	@TableField(datatype = 6, name="idMultimediaType")
	private String id;
	
	@TableField(datatype = 6, name="name")
	private String name;
	
	@TableField(datatype = 6, name = "urlPetition")
	private String urlPetition;
	
	@TableField(datatype = 3, name = "lastPetition")
	private long lastPetition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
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
	
}
