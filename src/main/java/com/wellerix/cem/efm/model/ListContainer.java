/*
 * Generic bean for one page of a listing: the page's elements, its PageMetadata and a PageLinks
 * holder. PageLinks reuses the rel map of Links and widens its allowed rels, so the first, prev,
 * next and last page links can be set with setLink next to self; each getter returns null while
 * its rel is unset.
 */
package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One page of elements with its metadata and links.
 */
@ApiModel
public class ListContainer<T> {

    @ApiModelProperty("The elements of this page")
    private List<T> elements;

    @ApiModelProperty("Metadata about this page")
    private PageMetadata page;

    @ApiModelProperty("Links to this page and its neighbours")
    private PageLinks links;

    public List<T> getElements() {
        return elements;
    }

    public void setElements(List<T> elements) {
        this.elements = elements;
    }

    public PageMetadata getPage() {
        return page;
    }

    public void setPage(PageMetadata page) {
        this.page = page;
    }

    public PageLinks getLinks() {
        return links;
    }

    public void setLinks(PageLinks links) {
        this.links = links;
    }

    /**
     * Links of a page: self and the first, previous, next and last pages.
     */
    public static class PageLinks extends Links {
        public static final String REL_FIRST = "first";
        public static final String REL_PREV = "prev";
        public static final String REL_NEXT = "next";
        public static final String REL_LAST = "last";

        /**
         * Built from the four page rels plus Links.KNOWN_RELS, which is already set because a
         * superclass is initialized before its subclass; the result holds five rels and cannot be
         * changed.
         */
        protected static final Set<String> ALL_KNOWN_RELS = Collections.unmodifiableSet(Stream.concat(
                Stream.of(REL_FIRST, REL_PREV, REL_NEXT, REL_LAST), Links.KNOWN_RELS.stream()).collect(Collectors.toSet()));

        /**
         * Overriding this is what lets setLink in Links accept the page rels; without it
         * setLink(REL_NEXT, link) would throw.
         */
        @Override
        protected Set<String> getKnownRels() {
            return ALL_KNOWN_RELS;
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        public Link getFirst() {
            return getLink(REL_FIRST);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        public Link getPrev() {
            return getLink(REL_PREV);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        public Link getNext() {
            return getLink(REL_NEXT);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        public Link getLast() {
            return getLink(REL_LAST);
        }
    }
}
