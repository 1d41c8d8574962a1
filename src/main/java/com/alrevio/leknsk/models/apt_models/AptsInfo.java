/*
 * Reads an apts root whose apteka entries sit directly inside it, with no wrapping list element.
 */
package com.alrevio.leknsk.models.apt_models;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "apts")
public class AptsInfo {

    @ElementList(inline = true)
    public List<AptekaInTabWithoutName> pharmsInfo;

}
