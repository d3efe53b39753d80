/*
 * Serves one published Flow Designer flow by id as JSON over GET, looking it up through the facade
 * handed to the base class.
 */
package com.wellerix.cem.efm.web.api;

import com.wellerix.cem.efm.model.flow.FDFlow;
import com.wellerix.cem.efm.service.FDServiceFacade;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * REST resource for the flows of the Flow Designer.
 */
@Component
@Path("designer/flows")
@Api("Flow Designer Flows")
public class FDFlowResource extends FDBaseResource {

    @Autowired
    public FDFlowResource(FDServiceFacade fdServiceFacade) {
        super(fdServiceFacade);
    }

    @GET
    @Path("{flowId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Get the flow as last published", response = FDFlow.class)
    public Response getFlow(@PathParam("flowId") @ApiParam String flowId) {
        // The facade returns an Optional. When it is empty, the JAX-RS NotFoundException makes
        // Jersey answer with a 404 instead of a flow.
        final FDFlow flow = fdServiceFacade.getFlow(flowId).orElseThrow(() ->
                new NotFoundException("The specified flow was not found"));
        // A found flow is returned as 200 OK and serialized to JSON.
        return Response.ok(flow).build();
    }
}
