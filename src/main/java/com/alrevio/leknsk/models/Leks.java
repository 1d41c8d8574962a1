/*
 * Simple XML root that collects inline Lek elements; getLeks returns the list untyped.
 */
package com.alrevio.leknsk.models;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Leks {
    @ElementList(inline = true)
    private List<Lek> leks;

    public List getLeks() {
        return leks;
    }
}
