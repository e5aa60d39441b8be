/*
 * Holds one audio item as a flat record of string properties, a nested MultimediaType, a selected
 * QualityAudio and a list of QualityAudio entries. Each annotated field is tied by name to a
 * column of the tAudio table. Values go in and out through plain accessors; getTitle is the only
 * derived value, and nothing is validated or parsed. The urlPetition and lastPetition accessors
 * implement methods declared in a supertype. An Audio can cross an Android Parcel, but only id,
 * longTitle, description and thumbnail are written and read back, in that fixed order.
 */
package com.sytenex.apiclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.io.Serializable;
import java.util.List;

/**
 * Every TableField column name below equals its field name except id, which is stored as idAudio.
 */
@Table (name="tAudio")
public class Audio extends ParentData implements Parcelable, Serializable {
	
	// Kept constant so Java deserialization accepts streams from compatible class changes;
	// changing it makes previously serialized Audio objects fail to load.
	private static final long serialVersionUID = 1L;
	
	@TableField(datatype = 6, name = "idAudio")
	private String id;
	
	@TableField(datatype = 6, name = "longTitle")
	private String longTitle;
	
	@TableField(datatype = 6, name = "description")
	private String description;

	@TableField(datatype = 6, name = "thumbnail")
	private String thumbnail;
	
	// Protected rather than private, so subclasses and classes in this package can read or write
	// it without the accessors.
	@TableField(datatype = 6, name = "shortTitle")
	protected String shortTitle;
	
	@TableField(datatype = 6, name = "mainCategoryRef")
	private String mainCategoryRef;
	
	// Counts and dates such as popularity, numVisits and the three date fields stay raw strings
	// here; any parsing is left to callers.
	@TableField(datatype = 6, name = "popularity")
	private String popularity;
	
	@TableField(datatype = 6, name = "numVisits")
	private String numVisits;
	
	@TableField(datatype = 6, name = "publicationDate")
	private String publicationDate;
	
	@TableField(datatype = 6, name = "expirationDate")
	private String expirationDate;
	
	@TableField(datatype = 6, name = "language")
	private String language;
	
	@TableField(datatype = 6, name = "htmlUrl")
	private String htmlUrl;
	
	@TableField(datatype = 6, name = "htmlShortUrl")
	private String htmlShortUrl;
	
	@TableField(datatype = 6, name = "uri")
	private String uri;
	
	@TableField(datatype = 6, name = "mainTopic")
	private String mainTopic;
	
	@TableField(datatype = 6, name = "otherTopicsRefs")
	private String otherTopicsRefs;
	
	@TableField(datatype = 6, name = "shortDescription")
	private String shortDescription;
	
	@TableField(datatype = 6, name = "programRef")
	private String programRef;
	
	@TableField(datatype = 6, name = "transcriptionRef")
	private String transcriptionRef;
	
	@TableField(datatype = 6, name = "configPlayerRef")
	private String configPlayerRef;
	
	@TableField(datatype = 6, name = "cuePointsRef")
	private String cuePointsRef;
	
	@TableField(datatype = 6, name = "dateOfEmission")
	private String dateOfEmission;
	
	// Both nested objects are themselves Serializable, which Java serialization of an Audio needs
	// when they are set.
	@TableField(datatype = 11, name = "type")
	private MultimediaType type;
	
	@TableField(datatype = 11, name = "quality")
	private QualityAudio quality;
	
	// The only instance field without a TableField annotation.
	private List<QualityAudio> qualities;

	@TableField(datatype = 6, name = "urlPetition")
	private String urlPetition;
	
	@TableField(datatype = 3, name = "lastPetition")
	private long lastPetition;
	
	public String getDateOfEmission() {
		return dateOfEmission;
	}
	
	public void setDateOfEmission(String dateOfEmission) {
		this.dateOfEmission = dateOfEmission;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public String getCuePointsRef() {
		return cuePointsRef;
	}
	
	public void setCuePointsRef(String cuePointsRef) {
		this.cuePointsRef = cuePointsRef;
	}
	
	public String getConfigPlayerRef() {
		return configPlayerRef;
	}
	
	public void setConfigPlayerRef(String configPlayerRef) {
		this.configPlayerRef = configPlayerRef;
	}

	public String getTranscriptionRef() {
		return transcriptionRef;
	}
	
	public void setTranscriptionRef(String transcriptionRef) {
		this.transcriptionRef = transcriptionRef;
	}
	
	public String getProgramRef() {
		return programRef;
	}
	
	public void setProgramRef(String programRef) {
		this.programRef = programRef;
	}
	
	public String getShortDescription() {
		return shortDescription;
	}
	
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getOtherTopicsRefs() {
		return otherTopicsRefs;
	}
	
	public void setOtherTopicsRefs(String otherTopicsRefs) {
		this.otherTopicsRefs = otherTopicsRefs;
	}
	
	public String getMainTopic() {
		return mainTopic;
	}
	
	public void setMainTopic(String mainTopic) {
		this.mainTopic = mainTopic;
	}
	
	public String getUri() {
		return uri;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getHtmlUrl() {
		return htmlUrl;
	}
	
	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	
	public String getHtmlShortUrl() {
		return htmlShortUrl;
	}
	
	public void setHtmlShortUrl(String htmlShortUrl) {
		this.htmlShortUrl = htmlShortUrl;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}

	public String getLongTitle() {
		return longTitle;
	}

	public void setLongTitle(String longTitle) {
		this.longTitle = longTitle;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
	
	public String getMainCategoryRef() {
		return mainCategoryRef;
	}
	
	public void setMainCategoryRef(String mainCategoryRef) {
		this.mainCategoryRef = mainCategoryRef;
	}
	
	public String getPopularity() {
		return popularity;
	}
	
	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}
	
	public String getNumVisits() {
		return numVisits;
	}
	
	public void setNumVisits(String numVisits) {
		this.numVisits = numVisits;
	}
	
	public String getPublicationDate() {
		return publicationDate;
	}
	
	public void setPublicationDate(String publicationDate) {
		this.publicationDate = publicationDate;
	}
	
	public String getExpirationDate() {
		return expirationDate;
	}
	
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	// Prefers shortTitle whenever it is non-null, even if it is empty; longTitle is returned only
	// when shortTitle is null, so with both null the result is null.
	public String getTitle() {
		return shortTitle != null ? shortTitle : longTitle;
	}
	
	// Each model class keeps its own urlPetition and lastPetition fields behind these overridden
	// accessors.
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
	
	public QualityAudio getQuality() {
		return quality;
	}
	
	public void setQuality(QualityAudio quality) {
		this.quality = quality;
	}

	public List<QualityAudio> getQualities() {
		return qualities;
	}

	// Stores the caller's list reference as-is and leaves quality untouched, unlike
	// Video.setQualities, which also selects the first entry.
	public void setQualities(List<QualityAudio> qualities) {
		this.qualities = qualities;
	}

	// Returning 0 declares that the parcel holds no file descriptors.
	@Override
	public int describeContents() {
		return 0;
	}
	
	// Needed because declaring the private Parcel constructor removes the implicit no-argument
	// one.
	public Audio() {
	}
	
    // Android looks up this public static CREATOR field to rebuild Audio objects; newArray returns
    // an array of nulls of the given size.
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {	
		@Override
		public Audio createFromParcel(Parcel in) {
			return new Audio(in);
		}
		
		@Override
		public Audio[] newArray(int size) {
			return new Audio[size];
		}
	};

	// Writes only four strings, in the order the private Parcel constructor reads them; adding a
	// field here means adding its read at the same position there.
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(longTitle);
		out.writeString(description);
		out.writeString(thumbnail);
	}
	
	// Reads the four strings in write order; every other field, including type, quality and
	// qualities, stays null, and lastPetition stays 0.
	private Audio(Parcel in) {
		id = in.readString();
		longTitle = in.readString();
		description = in.readString();
		thumbnail = in.readString();
	}
}
