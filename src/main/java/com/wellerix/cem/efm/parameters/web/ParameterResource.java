/*
 * Offers create, list, read, update and delete endpoints for parameter contexts under
 * /parameter-contexts, with ParameterService doing the storage. Create answers 201 with a Location
 * header built from the id the service assigns. List turns the optional pageNum and rows query
 * values into a PaginationContext, fetches one page with it, and has LinkService attach links
 * before responding. Read, update and delete reject a blank path id with IllegalArgumentException
 * before any service call. Update also requires the body's id to equal the path id.
 */
package com.wellerix.cem.efm.parameters.web;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.parameters.ParameterContext;
import com.wellerix.cem.efm.parameters.ParameterService;
import com.wellerix.cem.efm.web.api.ApplicationResource;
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
import javax.ws.rs.PUT;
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

@Component
@Path("/parameter-contexts")
@Api(value = "Parameters")
public class ParameterResource extends ApplicationResource {

    private final ParameterService parameterService;
    private final LinkService linkService;
    /**
     * The paginator turns the raw paging query values into a context that is used both for the
     * service query and for building page links.
     */
    private final Paginator paginator;

    @Autowired
    public ParameterResource(ParameterService parameterService, LinkService linkService, Paginator paginator) {
        this.parameterService = parameterService;
        this.linkService = linkService;
        this.paginator = paginator;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Create a parameter context", response = ParameterContext.class)
    public Response createParameterContext(@ApiParam(value = "The new parameter context", required = true) ParameterContext parameterContext) {
        // The id for the Location header comes from the service's result, not from the submitted
        // body.
        ParameterContext createdParameterContext = parameterService.createParameterContext(parameterContext);

        // Response.created sets status 201 and the Location header, and the created context is
        // also sent as the body.
        return Response.created(getUri("parameter-contexts", createdParameterContext.getId())).entity(createdParameterContext).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Gets all available parameter contexts", response = ListContainer.class)
    public Response getParameterContexts(@QueryParam("pageNum") Integer pageNum, @QueryParam("rows") Integer numRows) {
        // The page links use the base URI plus this class's @Path, so they point back at
        // /parameter-contexts.
        UriBuilder pageLinkUriBuilder = UriBuilder.fromUri(getBaseUri()).path(ParameterResource.class);
        // Either value is null when its query parameter is omitted, and the nulls are passed to
        // the paginator as they are.
        PaginationContext paginationContext = paginator.createContext(pageLinkUriBuilder, pageNum, numRows);

        // The service sees only the query parameters derived by the paginator, never the raw
        // pageNum and rows values.
        ListContainer<ParameterContext> contextsPage = parameterService.getParameterContexts(paginationContext.getQueryParameters());
        // uriInfo is taken from the base class and joined with the pagination context, so links
        // can reflect the current request.
        LinkContext linkContext = LinkContext.builder()
                .uriInfo(uriInfo)
                .paginationContext(paginationContext)
                .build();
        // Links are added to the same page object that is returned next, so this call must come
        // before Response.ok.
        linkService.populateLinks(contextsPage, linkContext);

        return Response.ok(contextsPage).build();
    }

    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Gets a parameter context", response = ParameterContext.class)
    public Response getParameterContext(@PathParam("id") @ApiParam("The id of the parameter context") String id) {
        // isBlank catches null, empty and whitespace-only ids such as "  ".
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        // An empty Optional becomes a NotFoundException, which JAX-RS answers with 404.
        ParameterContext context = parameterService.getParameterContext(id).orElseThrow(() -> new NotFoundException("No Parameter Context found with the specified id"));
        return Response.ok(context).build();
    }

    @PUT
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Update a parameter context", response = ParameterContext.class)
    public Response updateParameterContext(@PathParam("id") @ApiParam("The id of the parameter context") String id,
                                           @ApiParam("The parameter context") ParameterContext parameterContext) {
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        // The null check has to come before getId below, which would otherwise throw
        // NullPointerException.
        if (parameterContext == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        // id is known to be non-null here, and a null body id makes equals return false, so it is
        // rejected. A path of c1 with a body id of c2 is also rejected.
        if (!id.equals(parameterContext.getId())) {
            throw new IllegalArgumentException("context id in body does not match id in path");
        }

        // Only the body is passed on; the path id served solely for the checks above.
        ParameterContext updatedContext = parameterService.updateParameterContext(parameterContext);
        return Response.ok(updatedContext).build();
    }

    @DELETE
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Delete a parameter context", response = ParameterContext.class)
    public Response deleteParameterContext(@PathParam("id") @ApiParam("The id of the parameter context") String id) {
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id must not be blank");
        }

        // The deleted context comes straight from the service; no Optional is unwrapped, so the
        // service decides what happens for an unknown id.
        ParameterContext deletedContext = parameterService.deleteParameterContext(id);
        return Response.ok(deletedContext).build();
    }

}
