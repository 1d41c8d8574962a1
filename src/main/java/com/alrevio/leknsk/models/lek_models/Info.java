/*
 * Holds one drug record read from XML by Simple XML: five optional child text elements copied into
 * public string fields, left null when absent.
 */
package com.alrevio.leknsk.models.lek_models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Info {
    @Element(required = false)
    public String mnn;
    @Element(required = false)
    public String name;
    @Element(required = false)
    public String farm_group;
    @Element(required = false)
    public String producer_country;
    @Element(required = false)
    public String id;
}
