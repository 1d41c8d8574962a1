/*
 * Maps an apteka element whose string children are each optional and left null when absent. Strict
 * is off, so unknown children are skipped instead of failing the read.
 */
package com.alrevio.leknsk.models.apt_models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "apteka", strict = false)
public class AptekaInTabWithoutName {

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
    public String lat;

    @Element(required = false)
    public String lon;

    @Element(required = false)
    public String work_tyme;

}
