/*
 * Holds one video item: string properties and reference strings, an optional episode number, a
 * nested Type, a selected QualityVideo and a list of QualityVideo entries, with annotated fields
 * tied to columns of tVideo. Besides plain accessors, getTitle picks between the two titles, and
 * hoursSincePublished parses publicationDate into an elapsed hour count. setQualities also selects
 * the first list entry as the current quality. Unlike Audio it is not Serializable. It can cross
 * an Android Parcel, but only id, longTitle, description and thumbnail are written and read back,
 * in that fixed order.
 */
package com.sytenex.apiclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Column names equal field names except id, stored as idVideo, and episode, stored under the
 * column permalink.
 */
@Table (name="tVideo")
public class Video extends ParentData implements Parcelable {

	@TableField(datatype = 6, name = "idVideo")
	private String id;
	
	@TableField(datatype = 6, name = "longTitle")
	private String longTitle;
	
	@TableField(datatype = 6, name = "description")
	private String description;

	@TableField(datatype = 6, name = "thumbnail")
	private String thumbnail;
	
	@TableField(datatype = 6, name = "shortTitle")
	private String shortTitle;
	
	@TableField(datatype = 6, name = "temporadasRef")
	private String temporadasRef;
	
	@TableField(datatype = 6, name = "relacionadosRef")
	private String relacionadosRef;
	
	@TableField(datatype = 6, name = "mainCategoryRef")
	private String mainCategoryRef;

	@TableField(datatype = 6, name = "subtitleRef")
	private String subtitleRef;
	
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
	
	@TableField(datatype = 6, name = "relManualesRef")
	private String relManualesRef;
	
	@TableField(datatype = 6, name = "dateOfEmission")
	private String dateOfEmission;	
	
	// An Integer rather than an int, so an episode can be absent (null) instead of reading as 0.
	@TableField(datatype = 2, name = "permalink")
	private Integer episode;
	
	@TableField(datatype = 11, name = "type")
	private Type type;
	
	@TableField(datatype = 11, name = "quality")
	private QualityVideo quality;
	
	// Not annotated with TableField, unlike every other instance field here.
	private List<QualityVideo> qualities;
	
	@TableField(datatype = 6, name = "urlPetition")
	private String urlPetition;

	@TableField(datatype = 3, name = "lastPetition")
	private long lastPetition;
	
	public Integer getEpisode() {
		return episode;
	}
	
	public void setEpisode(Integer episode) {
		this.episode = episode;
	}
	
	public String getSubtitleRef() {
		return subtitleRef;
	}
	
	public void setSubtitleRef(String subtitleRef) {
		this.subtitleRef = subtitleRef;
	}
	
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
	
	// Returns shortTitle when it is non-null, even if empty, and otherwise longTitle, which may
	// itself be null.
	public String getTitle() {
		return shortTitle != null ? shortTitle : longTitle;
	}
	
	public String getTemporadasRef() {
		return temporadasRef;
	}
	
	public void setTemporadasRef(String temporadasRef) {
		this.temporadasRef = temporadasRef;
	}
	
	// Returns whole hours elapsed since publicationDate, or -1 when the text does not parse.
	// Example: a gap of 7,200,000 ms gives 7,200 s, then 120 min, then 2 hours; 5,399,999 ms
	// truncates to 1 hour. A future date yields 0 or a negative count, and one between one and two
	// hours ahead also gives -1, the same value as a parse failure.
	public long hoursSincePublished() {
		long hours = -1;
		try {
			// The pattern expects day-month-year with a 24-hour clock and is read in the default
			// time zone; a new formatter is built on each call.
			Date publicationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(getPublicationDate());
			// Chained integer divisions turn milliseconds into hours, each step truncating toward
			// zero.
			hours = (System.currentTimeMillis() - publicationDate.getTime()) / 1000 / 60 / 60;
		} catch (ParseException e) {
		}
		// Still -1 if parsing threw, since the assignment above never ran.
		return hours;
	}
	
	public String getRelManualesRef() {
		return relManualesRef;
	}
	
	public void setRelManualesRef(String relManualesRef) {
		this.relManualesRef = relManualesRef;
	}
	
	// The urlPetition and lastPetition accessors implement supertype methods with this object's
	// own fields.
	@Override
	public String getUrlPetition() {
		return urlPetition;
	}
	
	public void setRelacionadosRef(String relacionados) {
		this.relacionadosRef = relacionados;
	}
	
	public String getRelacionadosRef() {
		return relacionadosRef;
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
	
	public List<QualityVideo> getQualities() {
		return qualities;
	}

	// Keeps the caller's list reference itself; a null or empty list leaves the previously
	// selected quality in place.
	public void setQualities(List<QualityVideo> qualities) {
		this.qualities = qualities;
		// The first quality in the list becomes the current one
		if (qualities != null && !qualities.isEmpty()) {
			setQuality(qualities.get(0));
		}
	}
	
	public QualityVideo getQuality() {
		return quality;
	}
	
	// Sets the current quality directly; it need not be an entry of qualities, and a later
	// setQualities call with a non-empty list replaces it.
	public void setQuality(QualityVideo quality) {
		this.quality = quality;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}

	// Returning 0 declares that the parcel holds no file descriptors.
	@Override
	public int describeContents() {
		return 0;
	}
	
	// Needed since the private Parcel constructor removes the implicit no-argument constructor.
	public Video() {
	}
	
    // Android requires this public static CREATOR to rebuild Video objects; newArray returns a
    // null-filled array of the given size.
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {	
		@Override
		public Video createFromParcel(Parcel in) {
			return new Video(in);
		}
		
		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	// Only these four strings are written, in the exact order the Parcel constructor reads them;
	// episode, qualities, type and the rest are not carried.
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(longTitle);
		out.writeString(description);
		out.writeString(thumbnail);
	}
	
	// Fields not read here come back as null, and lastPetition as 0, so a parcelled Video lacks
	// its qualities and publicationDate.
	private Video(Parcel in) {
		id = in.readString();
		longTitle = in.readString();
		description = in.readString();
		thumbnail = in.readString();
	}
}
