/*
 * Builds links and attaches them to response models. For a list container it sets a self link from
 * the request URI. It adds page navigation links only when both a pagination context and page
 * metadata are present. It then fills the links of each element that is an agent class summary,
 * agent class detail or agent detail. Links to single resources come from LinkSupplier beans,
 * found by the simple class name of the target type and resolved against the request's base URI.
 */
package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.model.Links;
import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.ListContainer.PageLinks;
import com.wellerix.cem.efm.model.PageMetadata;
import com.wellerix.cem.efm.model.ResourceReference;
import com.wellerix.cem.efm.monitor.api.AgentClassDetail;
import com.wellerix.cem.efm.monitor.api.AgentClassDetail.AgentClassDetailLinks;
import com.wellerix.cem.efm.monitor.api.AgentClassSummary;
import com.wellerix.cem.efm.monitor.api.AgentClassSummary.AgentClassSummaryLinks;
import com.wellerix.cem.efm.monitor.api.AgentDetail;
import com.wellerix.cem.efm.monitor.api.AgentDetail.AgentDetailLinks;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ws.rs.core.Link;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fills the links of pages and of the monitor models, the latter through the LinkSupplier beans
 * of their types.
 */
@Service
public class LinkService {

    private final Map<String, LinkSupplier> linkSuppliers;

    @Autowired
    public LinkService(List<LinkSupplier> linkSuppliers) {
        // Keys each supplier by getType(). Collectors.toMap throws IllegalStateException when two
        // suppliers report the same type, so construction fails instead of picking one.
        this.linkSuppliers = linkSuppliers.stream().collect(Collectors.toMap(LinkSupplier::getType, Function.identity()));
    }

    /**
     * Sets self and, with a pagination context, the first, prev, next and last page links; then
     * fills the links of the elements that are monitor models.
     */
    public void populateLinks(ListContainer<?> listContainer, LinkContext linkContext) {
        final PageLinks links = new PageLinks();
        links.setSelf(Link.fromUri(linkContext.getUriInfo().getRequestUri()).rel(Links.REL_SELF).build());

        final PaginationContext paginationContext = linkContext.getPaginationContext();
        final PageMetadata page = listContainer.getPage();
        if (paginationContext != null && page != null) {
            final int number = page.getNumber();
            // Pages are numbered from 0, and the last index is totalPages - 1, floored at 0. A
            // result with 0 pages, on page 0, therefore still gets first and last links to page 0
            // and neither prev nor next. Example: with 5 pages, number 2 gives first 0, prev 1,
            // next 3 and last 4.
            final int last = Math.max(page.getTotalPages() - 1, 0);
            links.setLink(PageLinks.REL_FIRST, pageLink(paginationContext, 0, PageLinks.REL_FIRST));
            if (number > 0) {
                // Clamped to last so a request past the end links back into range. Number 7 of 5
                // pages gives prev 4, and no next link, since 7 is not below 4.
                links.setLink(PageLinks.REL_PREV, pageLink(paginationContext, Math.min(number - 1, last), PageLinks.REL_PREV));
            }
            if (number < last) {
                links.setLink(PageLinks.REL_NEXT, pageLink(paginationContext, number + 1, PageLinks.REL_NEXT));
            }
            links.setLink(PageLinks.REL_LAST, pageLink(paginationContext, last, PageLinks.REL_LAST));
        }
        listContainer.setLinks(links);

        if (listContainer.getElements() != null) {
            // Elements of any other type are left as they are.
            listContainer.getElements().forEach(element -> {
                if (element instanceof AgentClassSummary) {
                    populateLinks((AgentClassSummary) element, linkContext);
                } else if (element instanceof AgentClassDetail) {
                    populateLinks((AgentClassDetail) element, linkContext);
                } else if (element instanceof AgentDetail) {
                    populateLinks((AgentDetail) element, linkContext);
                }
            });
        }
    }

    public void populateLinks(AgentClassSummary agentClassSummary, LinkContext linkContext) {
        final AgentClassSummaryLinks links = new AgentClassSummaryLinks();
        links.setSelf(link(AgentClassSummary.class, agentClassSummary.getName(), Links.REL_SELF, linkContext));
        // Both links use the class name as their id. The details link goes through the
        // AgentClassDetail supplier.
        links.setDetails(link(AgentClassDetail.class, agentClassSummary.getName(), AgentClassSummaryLinks.REL_DETAILS, linkContext));
        agentClassSummary.setLinks(links);
    }

    public void populateLinks(AgentClassDetail agentClassDetail, LinkContext linkContext) {
        final AgentClassDetailLinks links = new AgentClassDetailLinks();
        links.setSelf(link(AgentClassDetail.class, agentClassDetail.getName(), Links.REL_SELF, linkContext));
        agentClassDetail.setLinks(links);
    }

    public void populateLinks(AgentDetail agentDetail, LinkContext linkContext) {
        final AgentDetailLinks links = new AgentDetailLinks();
        links.setSelf(link(AgentDetail.class, agentDetail.getIdentifier(), Links.REL_SELF, linkContext));
        // Points to the agent's class detail through the agent's class name. When the agent has no
        // class, link returns null and the agentClass link is set to null.
        links.setAgentClass(link(AgentClassDetail.class, agentDetail.getAgentClass(), AgentDetailLinks.REL_AGENT_CLASS, linkContext));
        agentDetail.setLinks(links);
    }

    private static Link pageLink(PaginationContext paginationContext, int pageNum, String rel) {
        // getPageUriBuilder works on a clone, so building one page link leaves the URI used for
        // the other page links unchanged.
        return Link.fromUriBuilder(paginationContext.getPageUriBuilder(pageNum)).rel(rel).build();
    }

    /**
     * The link of the given rel to the resource of this type and id, under the base URI; null when
     * there is no id or no supplier builds it.
     */
    private Link link(Class<?> type, String id, String rel, LinkContext linkContext) {
        final LinkSupplier linkSupplier = linkSuppliers.get(type.getSimpleName());
        if (id == null || linkSupplier == null) {
            return null;
        }
        final Link.Builder linkBuilder = linkSupplier.generateLinkBuilder(new ResourceReference(type.getSimpleName(), id));
        // After setting the rel and the request's base URI, build(id) fills the supplier's URI
        // template with the id.
        return linkBuilder == null ? null : linkBuilder.rel(rel).baseUri(linkContext.getUriInfo().getBaseUri()).build(id);
    }
}
