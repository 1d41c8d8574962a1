/*
 * Maps an apteka element's text content to value and ignores unknown content.
 */
package com.alrevio.leknsk.models.apt_models;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "apteka", strict = false)
public class AptekaInTabOnlyName {
    @Text
    public String value;
}
