/*
 * Root of the XML drug response: an optional message, inline info records and an optional prices
 * list of Apteka.
 */
package com.alrevio.leknsk.models.lek_models;

import com.alrevio.leknsk.models.apt_models.Apteka;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Leks {
    @Element(required = false)
    public String message;
    /**
     * Unlike the other two fields, this list is not marked optional.
     */
    @ElementList(entry = "info", inline = true)
    public List<Info> infoElements;
    @ElementList(required = false)
    public List<Apteka> prices;
}
