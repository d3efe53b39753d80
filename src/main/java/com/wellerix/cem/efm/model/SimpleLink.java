/*
 * Plain bean form of a JAX-RS Link with href, rel, title and type; its nested Adapter converts
 * between the two, and the getters in Links name that adapter so links are written as SimpleLink
 * objects.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;

import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * The serialized form of a link.
 */
@ApiModel
public class SimpleLink {

    private String href;
    private String rel;
    private String title;
    private String type;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Turns a JAX-RS link into its simple form and back.
     */
    public static class Adapter extends XmlAdapter<SimpleLink, Link> {

        @Override
        public Link unmarshal(SimpleLink simpleLink) {
            // Starts a builder from the href as the URI, then sets rel, title and type on it
            // before building.
            return Link.fromUri(simpleLink.getHref()).rel(simpleLink.getRel()).title(simpleLink.getTitle()).type(simpleLink.getType()).build();
        }

        @Override
        public SimpleLink marshal(Link link) {
            // Copies the link's URI as a string and its rel, title and type parameters into a new
            // bean.
            final SimpleLink simpleLink = new SimpleLink();
            simpleLink.setHref(link.getUri().toString());
            simpleLink.setRel(link.getRel());
            simpleLink.setTitle(link.getTitle());
            simpleLink.setType(link.getType());
            return simpleLink;
        }
    }
}
