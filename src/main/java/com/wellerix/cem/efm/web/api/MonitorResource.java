/*
 * Serves agent monitoring data as JSON under the "monitor" path: a paged list of agent class
 * summaries, one summary, one agent class detail and one agent detail. Each method asks
 * MonitorService for the data and then has LinkService add links to the result before wrapping it
 * in a 200 response. Lookups by name or id return an Optional, and an empty one becomes a
 * NotFoundException, so no links are built for missing items. Only the summaries list uses the
 * Paginator, and its pagination context drives both the service query and the link context.
 */
package com.wellerix.cem.efm.web.api;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.monitor.api.AgentClassDetail;
import com.wellerix.cem.efm.monitor.api.AgentClassSummary;
import com.wellerix.cem.efm.monitor.api.AgentDetail;
import com.wellerix.cem.efm.monitor.api.MonitorService;
import com.wellerix.cem.efm.web.link.LinkContext;
import com.wellerix.cem.efm.web.link.LinkService;
import com.wellerix.cem.efm.web.link.PaginationContext;
import com.wellerix.cem.efm.web.link.Paginator;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An API for {@code Monitor}s, including monitoring of agent classes and agent instances.
 */
@Component
@Path("monitor")
@Api("Monitoring")
public class MonitorResource extends ApplicationResource {

    /**
     * Spring supplies these three collaborators through the constructor, and they are never
     * reassigned.
     */
    private final MonitorService monitorService;
    private final LinkService linkService;
    private final Paginator paginator;

    @Autowired
    public MonitorResource(MonitorService monitorService, LinkService linkService, Paginator paginator) {
        this.monitorService = monitorService;
        this.linkService = linkService;
        this.paginator = paginator;
    }

    /**
     * Gets the summaries for all agent classes.
     */
    @GET
    @Path("summaries")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Get summaries of all agent classes", response = ListContainer.class)
    public Response getAgentClassSummaries(@QueryParam("pageNum") Integer pageNum, @QueryParam("rows") Integer numRows) {

        // Combines the base URI, this class's "monitor" path and this method's "summaries" path,
        // so page links point back at this endpoint, e.g. base/monitor/summaries.
        final UriBuilder pageLinkUriBuilder = UriBuilder
                .fromUri(getBaseUri())
                .path(MonitorResource.class)
                .path(MonitorResource.class, "getAgentClassSummaries");

        // With no rows parameter, the page size becomes Integer.MAX_VALUE, the largest page that
        // can be asked for. pageNum may still be null here and is passed on unchanged.
        if (numRows == null) {
            numRows = Integer.MAX_VALUE;
        }

        // The same context supplies the service's query parameters here and the pagination links
        // below, so the data and its links describe the same page.
        final PaginationContext paginationContext = paginator.createContext(pageLinkUriBuilder, pageNum, numRows);
        final ListContainer<AgentClassSummary> summariesPage = monitorService.getAgentClassSummaries(paginationContext.getQueryParameters());
        final LinkContext linkContext = LinkContext.builder()
                .uriInfo(uriInfo)
                .paginationContext(paginationContext)
                .build();
        // Links are filled in before the response is built, so the returned page carries them.
        linkService.populateLinks(summariesPage, linkContext);

        return Response.ok(summariesPage).build();
    }

    /**
     * Gets the summary for a single agent class.
     */
    @GET
    @Path("summaries/{agentClass}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Get summaries of all agent classes", response = AgentClassSummary.class)
    public Response getAgentClassSummary(@PathParam("agentClass") @ApiParam String agentClass) {

        // An unknown agent class ends here with a NotFoundException, which JAX-RS answers with
        // 404.
        final AgentClassSummary agentClassSummary = monitorService.getAgentClassSummary(agentClass).orElseThrow(() ->
                new NotFoundException("The specified agent class was not found"));

        // Single items get a link context built only from the request URI, with no pagination.
        linkService.populateLinks(agentClassSummary, LinkContext.fromUriInfo(uriInfo));

        return Response.ok(agentClassSummary).build();

    }

    /**
     * Gets the monitoring data for an agent class.
     * @param agentClass an agent class
     * @return a {@code Response} containing the monitoring data for a single agent class.
     */
    @GET
    @Path("agent-classes/{agentClass}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Get agent class monitoring data", response = AgentClassDetail.class)
    public Response getAgentClassDetail(@PathParam("agentClass") @ApiParam String agentClass) {

        // Same not-found rule as the summary lookup, using the agent class name from the path.
        final AgentClassDetail agentClassDetail = monitorService.getAgentClassDetail(agentClass).orElseThrow(() ->
                new NotFoundException("The specified agent class was not found"));

        linkService.populateLinks(agentClassDetail, LinkContext.fromUriInfo(uriInfo));

        return Response.ok(agentClassDetail).build();

    }

    /**
     * Gets the monitoring data for an agent instance.
     * @param agentId the identifier of an agent instance
     * @return a {@code Response} containing the monitoring data for a single agent instance.
     */
    @GET
    @Path("agents/{agentId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Get agent monitoring data", response = AgentDetail.class)
    public Response getAgentDetail(@PathParam("agentId") @ApiParam String agentId) {

        // The agent id from the path selects one agent instance. A miss raises NotFoundException
        // before any links are built.
        final AgentDetail agentDetail = monitorService.getAgentDetail(agentId).orElseThrow(() ->
                new NotFoundException("The specified agent was not found"));

        linkService.populateLinks(agentDetail, LinkContext.fromUriInfo(uriInfo));

        return Response.ok(agentDetail).build();

    }

}
