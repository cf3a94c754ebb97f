/*
 * Collects XML element values into a string map keyed by element name; the enclosing tag is
 * ignored, and a repeated name keeps only its last value.
 */
package com.ixladex.hellomobile.common;

import com.ixladex.hellomobile.util.XmlBeanParser;

import java.io.Serializable;
import java.util.HashMap;

public class ParameterMap implements Serializable, XmlBeanParser.ElementListener {
    protected HashMap<String, String> params = new HashMap();

    @Override
    public void onElement(String tag, String elementName, String value) {
        this.params.put(elementName, value);
    }
}
