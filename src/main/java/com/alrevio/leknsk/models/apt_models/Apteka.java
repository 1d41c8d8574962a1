/*
 * Binds one XML element of pharmacy fields through Simple XML. Every field is an optional string
 * that stays null when its child element is absent.
 */
package com.alrevio.leknsk.models.apt_models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Strict mode stays on here, so a child element with no matching field makes reading fail.
 */
@Root
public class Apteka {

    @Element(required = false)
    public String id;

    @Element(required = false)
    public String address;

    @Element(required = false)
    public String phone;

    @Element(required = false)
    public String price;

    @Element(required = false)
    public String price_date;

    @Element(required = false)
    public String path;

    @Element(required = false)
    public String type;

    @Element(required = false)
    public String lat;

    @Element(required = false)
    public String lon;

    @Element(required = false)
    public String name;

    @Element(required = false)
    public String work_tyme;

    @Element(required = false)
    public String region;

}
