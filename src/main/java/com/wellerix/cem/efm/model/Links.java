/*
 * Keeps a model's links in a map keyed by rel and accepts only the rels that getKnownRels returns;
 * subclasses widen that set by overriding the method, and getSelf and setSelf go through the same
 * map under the self rel.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Links of a model, by rel; subclasses name the rels they know.
 */
public class Links {
    public static final String REL_SELF = "self";

    protected static final Set<String> KNOWN_RELS = Collections.singleton(REL_SELF);

    private final Map<String, Link> links = new HashMap<>();

    protected Set<String> getKnownRels() {
        return KNOWN_RELS;
    }

    public Link getLink(String rel) {
        return links.get(rel);
    }

    /**
     * Checks the rel against the overridable set, so on a plain Links setLink("next", link) throws
     * IllegalArgumentException while a subclass that lists next accepts it; a second call with the
     * same rel replaces the first link.
     */
    public void setLink(String rel, Link link) {
        if (!getKnownRels().contains(rel)) {
            throw new IllegalArgumentException("Unknown link rel: " + rel);
        }
        links.put(rel, link);
    }

    @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
    @ApiModelProperty(value = "Link to this resource", dataType = "com.wellerix.cem.efm.model.SimpleLink")
    public Link getSelf() {
        return getLink(REL_SELF);
    }

    public void setSelf(Link selfLink) {
        setLink(REL_SELF, selfLink);
    }
}
