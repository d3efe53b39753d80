/*
 * Accepts a PUT that ties an agent class to a flow id, both taken from the path, and passes the
 * pair to the flow service to save.
 */
package com.wellerix.cem.efm.web.api;

import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.service.flow.C2FlowService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An API for mapping agent classes to flows; a saved mapping rolls the flow out to the class's agents.
 */
@Component
@Path("flow-mappings")
@Api("Flow Mappings")
public class FlowMappingResource extends ApplicationResource {

    /**
     * The service that stores the mappings, set once through constructor injection.
     */
    private final C2FlowService flowService;

    @Autowired
    public FlowMappingResource(C2FlowService flowService) {
        this.flowService = flowService;
    }

    @PUT
    @Path("{agentClass}/{flowId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Map an agent class to a flow", response = FlowMapping.class)
    public Response mapFlow(@PathParam("agentClass") @ApiParam String agentClass, @PathParam("flowId") @ApiParam String flowId) {
        // The response body is what saveFlowMapping returns, not the FlowMapping built on this
        // line, so any values the service fills in reach the client.
        return Response.ok(flowService.saveFlowMapping(new FlowMapping(agentClass, flowId))).build();
    }
}
