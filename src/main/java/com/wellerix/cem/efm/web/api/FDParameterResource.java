/*
 * Exposes parameter contexts over REST and passes all storage and update work to
 * FDParameterService, turning its results into JAX-RS responses. Creating a context and submitting
 * an update request both answer 201 with a Location URI built from the id the service assigns.
 * Single-item reads turn an empty Optional into a 404 through NotFoundException. Listing builds a
 * pagination context from the query parameters and passes its query parameters to the service.
 * LinkService then adds links to the returned page before it is sent. Update requests follow a
 * submit, poll and delete sequence keyed by the request id that the submit call returns.
 */
package com.wellerix.cem.efm.web.api;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.parameter.FDParameterContext;
import com.wellerix.cem.efm.model.parameter.FDParameterContextUpdateRequest;
import com.wellerix.cem.efm.model.parameter.FDParameterContextValidationRequest;
import com.wellerix.cem.efm.service.parameter.FDParameterService;
import com.wellerix.cem.efm.web.link.LinkContext;
import com.wellerix.cem.efm.web.link.LinkService;
import com.wellerix.cem.efm.web.link.PaginationContext;
import com.wellerix.cem.efm.web.link.Paginator;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring builds this as a bean, so the three collaborators arrive through the constructor rather
 * than being created here.
 */
@Component
@Path("/designer/parameter-contexts")
@Api(value = "Flow Designer Parameters")
public class FDParameterResource extends ApplicationResource {

    /**
     * Does every create, read and delete of contexts and update requests; this class only checks
     * ids and shapes responses.
     */
    private final FDParameterService parameterService;
    /**
     * Used only by the list endpoint, to add links to a page of contexts.
     */
    private final LinkService linkService;
    /**
     * Turns the raw pageNum and rows values into a PaginationContext that drives both the query
     * and the page links.
     */
    private final Paginator paginator;


    @Autowired
    public FDParameterResource(final FDParameterService parameterService, final LinkService linkService, final Paginator paginator) {
        this.parameterService = parameterService;
        this.linkService = linkService;
        this.paginator = paginator;
    }


    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Create a parameter context",
        response = FDParameterContext.class)
    public Response createParameterContext(@ApiParam(value = "The new parameter context", required = true) final FDParameterContext parameterContext) {

        // The Location id is read from the object the service returns, not from the request body,
        // because the id is assigned during creation.
        final FDParameterContext createdParameterContext = parameterService.createParameterContext(parameterContext);
        return Response.created(getUri("designer", "parameter-contexts", createdParameterContext.getId()))
                .entity(createdParameterContext)
                .build();
    }


    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Gets all available parameter contexts",
                  response = ListContainer.class)
    public Response getParameterContexts(@QueryParam("pageNum") Integer pageNum, @QueryParam("rows") Integer numRows)
    {
        // Page links start from the base URI plus this class's @Path, not from the incoming
        // request URI, so they target /designer/parameter-contexts.
        final UriBuilder pageLinkUriBuilder = UriBuilder.fromUri(getBaseUri()).path(FDParameterResource.class);
        final PaginationContext paginationContext = paginator.createContext(pageLinkUriBuilder, pageNum, numRows);
        // The service sees only the query parameters derived by the paginator, never the raw
        // pageNum and rows.
        final ListContainer<FDParameterContext> contextsPage =  parameterService.getParameterContexts(paginationContext.getQueryParameters());
        final LinkContext linkContext = LinkContext.builder().uriInfo(uriInfo).paginationContext(paginationContext).build();
        // The value from populateLinks is not used and contextsPage itself is returned, so the
        // response carries whatever links are set on that same object.
        linkService.populateLinks(contextsPage, linkContext);
        return Response.ok(contextsPage).build();
    }


    @GET
    @Path("/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Gets a parameter context",
                  response = FDParameterContext.class)
    public Response getParameterContext(@PathParam("id") @ApiParam("The id of the parameter context") final String id) {

        // Rejects null, empty and whitespace-only ids (for example "  ") before any service
        // lookup.
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        // An unknown id gives an empty Optional, which becomes a JAX-RS NotFoundException and so a
        // 404.
        final FDParameterContext context = parameterService.getParameterContext(id)
                .orElseThrow(() -> new NotFoundException("No Parameter Context found with the specified id"));

        return Response.ok(context).build();
    }


    @DELETE
    @Path("/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Delete a parameter context",
                  response = FDParameterContext.class)
    public Response deleteParameterContext(@PathParam("id") @ApiParam("The id of the parameter context") final String id) {

        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        // There is no Optional here, so what happens for an unknown id depends entirely on the
        // service; on success the body is the context that was removed.
        final FDParameterContext deletedContext = parameterService.deleteParameterContext(id);
        return Response.ok(deletedContext).build();
    }


    /**
     * The path is relative to the class path, giving /designer/parameter-contexts/update-requests;
     * the literal segment keeps it apart from the /{id} routes.
     */
    @POST
    @Path("update-requests")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Initiate a update request to apply a proposed change to a context", response = FDParameterContextUpdateRequest.class,
        notes = "This will initiate the process of updating all components that reference the specified Parameter Context. Performing update against an "
            + "arbitrary number of components may be expensive and take significantly more time than many other REST API actions. As a result, this endpoint "
            + "will immediately return a request resource, and the process of updating the necessary components will occur asynchronously in the background. The client may "
            + "then periodically poll the status of the request by issuing a GET request to .../parameter-contexts/update-requests/{requestId}. Once the request is completed, "
            + "the client is expected to issue a DELETE request to .../parameter-contexts/update-requests/{requestId}.")
    public Response submitUpdateRequest(@ApiParam(value = "The update request", required = true) final FDParameterContextUpdateRequest updateRequest) {

        // The service returns a request that may still be in progress; the caller must poll it
        // with the GET below.
        final FDParameterContextUpdateRequest createdUpdateRequest = parameterService.createUpdateRequest(updateRequest);
        // The Location points at update-requests/{requestId}, which matches the paths of the GET
        // and DELETE methods that follow.
        return Response.created(getUri("designer", "parameter-contexts", "update-requests", createdUpdateRequest.getRequestId())).entity(createdUpdateRequest).build();
    }


    @GET
    @Path("update-requests/{requestId}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Retrieve the status of a update request", response = FDParameterContextUpdateRequest.class)
    public Response getUpdateRequest(@PathParam("requestId") @ApiParam(value = "The update request id", required = true) final String requestId) {

        // Same blank-id guard as the context endpoints, so a missing or whitespace-only request id
        // never reaches the service.
        if (StringUtils.isBlank(requestId)) {
            throw new IllegalArgumentException("request id must not be blank");
        }

        // Returns the request's current state on each call, so clients can call this repeatedly
        // while the update runs.
        final FDParameterContextUpdateRequest updateRequest = parameterService.getUpdateRequest(requestId).orElseThrow(
                () -> new NotFoundException("No parameter context update request found with specified id."));

        return Response.ok(updateRequest).build();
    }


    @DELETE
    @Path("update-requests/{requestId}")
    @Produces({MediaType.APPLICATION_JSON})
    @ApiOperation(value = "Delete a completed request or cancel an in-progress request", response = FDParameterContextUpdateRequest.class)
    public Response deleteUpdateRequest(@PathParam("requestId") @ApiParam(value = "The update request id", required = true) final String requestId) {

        if (StringUtils.isBlank(requestId)) {
            throw new IllegalArgumentException("request id must not be blank");
        }

        // Unlike the GET, an unknown request id is not turned into a 404 here; the service's own
        // handling decides the outcome.
        final FDParameterContextUpdateRequest deletedUpdateRequest = parameterService.deleteUpdateRequest(requestId);
        return Response.ok(deletedUpdateRequest).build();
    }

    @POST
    @Path("validation-requests")
    @ApiOperation(value = "Initiate a validation request to determine if an proposed change to a context is valid", response = FDParameterContextValidationRequest.class,
            hidden = true,
            notes = "This will initiate the process of validating all components that reference the specified Parameter Context. Performing validation against an "
                + "arbitrary number of components may be expensive and take significantly more time than many other REST API actions. As a result, this endpoint "
                + "will immediately return a request resource, and the process of validating the necessary components will occur asynchronously in the background. The client "
                + "may then periodically poll the status of the request by issuing a GET request to /parameter-contexts/validation-requests/{requestId}. Once the request is "
                + "completed, the client is expected to issue a DELETE request to /parameter-contexts/validation-requests/{requestId}.")
    public Response submitValidationRequest(@ApiParam(value = "The validation request", required = true) final FDParameterContextValidationRequest validationRequest) {
        throw new NotFoundException("This REST API endpoint is not yet implemented");
    }


    @GET
    @Path("validation-requests/{requestId}")
    @ApiOperation(value = "Retrieve the status of a validation request", response = FDParameterContextValidationRequest.class, hidden = true)
    public Response getValidationRequest(@PathParam("requestId") @ApiParam(value = "The validation request id", required = true) final String requestId) {
        throw new NotFoundException("This REST API endpoint is not yet implemented");
    }


    @DELETE
    @Path("validation-requests/{requestId}")
    @ApiOperation(value = "Delete a completed or canceled validation request", response = FDParameterContextValidationRequest.class, hidden = true)
    public Response deleteValidationRequest(@PathParam("requestId") @ApiParam(value = "The validation request id", required = true) final String requestId) {
        throw new NotFoundException("This REST API endpoint is not yet implemented");
    }


}
