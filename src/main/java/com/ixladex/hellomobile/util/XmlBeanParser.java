/*
 * Turns an XML string into a bean by walking pull-parser events and passing each text chunk to
 * onElement, using the innermost open tag as both names. The bean is made by reflection, so its
 * class needs an accessible no-argument constructor.
 */
package com.ixladex.hellomobile.util;

import java.io.StringReader;

import com.ixladex.hellomobile.common.AddressParams;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlBeanParser {

	public static interface ElementListener {
		public void onElement(String xmlName, String elementName, String elementValue);
	}

	/**
	 * Parses the XML text and hands every element's text to a new instance of the bean class.
	 * An address element without text is reported with an empty value.
	 */
	public static <CLS extends ElementListener> CLS parseXml(String strXml, Class<CLS> beanClass) {
		CLS bean = null;
		// Null or empty input returns null and no bean is created.
		if (strXml == null || strXml.length() <= 0) {
			return null;
		}

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(strXml));

			bean = beanClass.newInstance();

			String curTag = null;
			int eventType = parser.getEventType();
			boolean isAddress = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {

				case XmlPullParser.START_TAG:

					curTag = parser.getName();

					if (curTag.equals(AddressParams.addressKey))
						isAddress = true;

					break;

				case XmlPullParser.TEXT:

					// curTag is cleared at each end tag, so text between a closing tag and the
					// next opening tag, such as indentation, is skipped.
					if (curTag != null && curTag.length() > 0) {

						String curVal = parser.getText();
						bean.onElement(curTag, curTag, curVal);
						Logger.debug("strXml", beanClass.getName() + " " + curTag + " " + curVal);
						isAddress = false;
					}  

					break;

				case XmlPullParser.END_TAG:
					
					if(isAddress)
					{
						bean.onElement(curTag, curTag, "");
						isAddress = false;
					}
					
					curTag = null;
					
					break;
				}

				eventType = parser.next();
			} 

		} catch (Exception e) {

			// Failures are only logged: the caller gets null if instantiation failed, or else a
			// bean holding whatever was reported before the error.
			Logger.error(e);
			e.printStackTrace();
		}

		return bean; 
	}
}
