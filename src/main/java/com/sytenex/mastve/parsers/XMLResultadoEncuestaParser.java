/*
 * A SAX handler that builds one Struct_Encuesta per ContentRelationVO element of a poll result
 * XML. The id comes from the toContentId attribute, or from a toContentId child element's text
 * when there is one. The vote count is the string that follows a PR_VOTES string inside an
 * attributes entry, and the answer text is the string that follows a PA_ANSWER string inside a
 * significativeFields entry. Boolean flags record where the reader is, and each group is cleared
 * once its value is taken.
 */
package com.sytenex.mastve.parsers;

import android.content.Context;

import com.sytenex.mastve.structs.AppConfiguratorModel;
import com.sytenex.mastve.structs.Struct_Encuesta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResultadoEncuestaParser extends DefaultHandler {
	final public String NAME = "name";
	final public String ID = "toContentId";
	final public String CTV = "com.ctv.deliverty.common.vo.ContentRelationVO";
	final public String ENTRY = "entry";
	final public String PR_VOTES = "PR_VOTES";
	final public String PA_ANSWER = "PA_ANSWER";
	final public String ATTRIBUTES = "attributes";
	final public String SIGNIFICATIVE_FIELDS = "significativeFields";
	final public String STRING = "string";

	/**
	 * Position flags set in startElement and consumed and reset in characters.
	 */
	private boolean isCTV = false;
	private boolean isID = false;
	private boolean isAttributes = false;
	private boolean isEntry = false;
	private boolean isSecondString = false;
	private boolean isSigFields = false;
	private boolean isEntrySF = false;
	private boolean isSecondStringSF = false;
	public Context context;
	public List<AppConfiguratorModel> listaResultadoEncuesta;

	public AppConfiguratorModel appConfiguratorTemporal;
	/**
	 * Text of the most recent characters call; startElement checks it to tell whether the next
	 * string element holds a value.
	 */
	String tmpValue;

	public XMLResultadoEncuestaParser(Context context) {
		this.context = context;
		initialize();
	}

	/**
	 * Clears the existing list object in place, so a list returned by an earlier parse on this
	 * instance is emptied too.
	 */
	private void initialize() {
		appConfiguratorTemporal = null;
		if (listaResultadoEncuesta == null) {
			listaResultadoEncuesta = new ArrayList<AppConfiguratorModel>();
		} else {
			listaResultadoEncuesta.clear();
		}
	}

	public List<AppConfiguratorModel> parse(InputSource src) throws IOException,
			SAXException, ParserConfigurationException {

		initialize();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness, the `name` the callbacks receive is the local element name.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// Do not resolve external entities; ignored if the reader does not support it
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		xr.setContentHandler(this);
		try {
			// Parse errors are only printed, and the list built up to that point is still
			// returned.
			xr.parse(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listaResultadoEncuesta;
	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes atts) {
		if (name.equalsIgnoreCase(CTV)) {
			appConfiguratorTemporal = new Struct_Encuesta();
			((Struct_Encuesta) appConfiguratorTemporal).setId(atts.getValue(ID));
			isCTV = true;
		} else if (name.equalsIgnoreCase(ID) && isCTV) {
			isID = true;
		} else if (name.equalsIgnoreCase(ATTRIBUTES)) {
			isAttributes = true;
		} else if (name.equalsIgnoreCase(SIGNIFICATIVE_FIELDS)) {
			isSigFields = true;
		} else if (name.equalsIgnoreCase(ENTRY)) {
			if (isAttributes) {
				isEntry = true;
			}
			else if(isSigFields){
				isEntrySF = true;
			}
		} else if (name.equalsIgnoreCase(STRING)) {
			// Example: in <entry><string>PR_VOTES</string><string>12</string></entry>, tmpValue is
			// "PR_VOTES" when the second string starts, so the flag is set and characters stores
			// 12 votes.
			if (tmpValue.equalsIgnoreCase(PR_VOTES)) {
				if (!isSecondString && isAttributes && isEntry) {
					isSecondString = true;
				}
			} else if (tmpValue.equalsIgnoreCase(PA_ANSWER)) {
				if (!isSecondStringSF && isSigFields && isEntrySF) {
					isSecondStringSF = true;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		// The finished struct is added at the close of its element, in document order.
		if (name.equalsIgnoreCase(CTV)) {
			listaResultadoEncuesta.add(appConfiguratorTemporal);
			appConfiguratorTemporal = null;
		} else if (name.equalsIgnoreCase(ATTRIBUTES)) {

		} else if (name.equalsIgnoreCase(STRING)) {

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several calls; each call overwrites tmpValue, and a
		// value is taken from a single chunk.
		tmpValue = new String(ch, start, length);
		
		// A toContentId child element's text replaces the id taken from the attribute.
		if (isCTV && isID) {
			((Struct_Encuesta) appConfiguratorTemporal).setId(tmpValue);
			isCTV = false;
			isID = false;
		}
		// Text that is not a number leaves votes unset, and the flags are reset either way.
		if (isSecondString && isAttributes && isEntry) {
			try {
				((Struct_Encuesta) appConfiguratorTemporal)
						.setNumVotes(Integer.parseInt(tmpValue));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			isAttributes = false;
			isEntry = false;
			isSecondString = false;
		}
		if (isSecondStringSF && isSigFields && isEntrySF) {
			((Struct_Encuesta) appConfiguratorTemporal).setText(tmpValue);
			isSigFields = false;
			isEntrySF = false;
			isSecondStringSF = false;
		}
	}

	public List<AppConfiguratorModel> getListaResultadoEncuesta() {
		return listaResultadoEncuesta;
	}

	/**
	 * The list given here is the one the next parse clears and fills.
	 */
	public void setListaResultadoEncuesta(
			List<AppConfiguratorModel> listaResultadoEncuesta) {
		this.listaResultadoEncuesta = listaResultadoEncuesta;
	}

}
