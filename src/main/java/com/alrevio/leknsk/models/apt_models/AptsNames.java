/*
 * Collects apteka elements placed directly under the root, each reduced to its text.
 */
package com.alrevio.leknsk.models.apt_models;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AptsNames {

    @ElementList(inline = true)
    public List<AptekaInTabOnlyName> pharmsNames;
}
