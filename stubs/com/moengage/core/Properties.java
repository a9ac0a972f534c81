// Stand-in for the MoEngage analytics SDK, whose back end can't be had here.
package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** The properties of a tracked event, each kept with its own type. */
public class Properties {
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    public Properties addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
