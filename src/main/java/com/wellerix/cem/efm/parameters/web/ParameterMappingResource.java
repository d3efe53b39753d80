/*
 * Serves HTTP endpoints under /parameter-context-mappings that read, assign and clear which
 * parameter context is bound to an agent, an agent class or a flow. Each of the three targets gets
 * the same set of calls: GET, PUT with the context id in the path, and DELETE. Every handler hands
 * its path values straight to the injected ParameterContextMapper and returns the mapper's result
 * as a 200 JSON body. Only the GET handlers can fail here: they receive an Optional and turn an
 * empty one into a JAX-RS NotFoundException, which the framework answers with 404. No state is
 * held beyond the injected collaborators, so calls may arrive in any order.
 */
package com.wellerix.cem.efm.parameters.web;

import com.wellerix.cem.efm.parameters.AgentClassParametersMapping;
import com.wellerix.cem.efm.parameters.AgentParametersMapping;
import com.wellerix.cem.efm.parameters.FlowParametersMapping;
import com.wellerix.cem.efm.parameters.ParameterContextMapper;
import com.wellerix.cem.efm.web.api.ApplicationResource;
import com.wellerix.cem.efm.web.link.LinkService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The class-level path is prefixed to each method path, so /agents/{agentId} is served at
 * /parameter-context-mappings/agents/{agentId}.
 */
@Component
@Path("/parameter-context-mappings")
@Api(value = "Parameter Mappings")
public class ParameterMappingResource extends ApplicationResource {


    /**
     * No endpoint checks its path values itself, so blank or unknown ids reach this mapper
     * unchanged.
     */
    private final ParameterContextMapper parameterContextMapper;
    private final LinkService linkService;

    /**
     * Both collaborators come in through the constructor and are stored in final fields, so each
     * is set exactly once.
     */
    @Autowired
    public ParameterMappingResource(ParameterContextMapper parameterContextMapper, LinkService linkService) {
        this.parameterContextMapper = parameterContextMapper;
        this.linkService = linkService;
    }

    @GET
    @Path("/agents/{agentId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Gets the parameter context mapping for a given agent", response = AgentParametersMapping.class)
    public Response getAgentParameterContextMapping(@PathParam("agentId") @ApiParam("The id of the agent") String agentId) {
        // If no mapping exists, orElseThrow raises NotFoundException with the agent id in its
        // message. For agent a1 the message is "No parameter context mapped for agent a1".
        AgentParametersMapping agentParametersMapping = parameterContextMapper.getAgentParameters(agentId)
                .orElseThrow(() -> new NotFoundException("No parameter context mapped for agent " + agentId));
        return Response.ok(agentParametersMapping).build();
    }

    /**
     * No request body is read; both ids come from the path. For example, PUT .../agents/a1/ctx7
     * assigns context ctx7 to agent a1.
     */
    @PUT
    @Path("/agents/{agentId}/{parameterContextId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Assign a parameter context to an agent", response = AgentParametersMapping.class)
    public Response putAgentParameterContextMapping(@PathParam("agentId") @ApiParam("The id of the agent") String agentId,
                                                    @PathParam("parameterContextId") @ApiParam("The id of the parameter context") String contextId) {
        // The response is whatever mapping object the mapper returns after the assignment, not
        // something rebuilt from the inputs.
        AgentParametersMapping agentParametersMapping = parameterContextMapper.assignAgentParameters(agentId, contextId);
        return Response.ok(agentParametersMapping).build();
    }

    /**
     * Unlike GET, this handler does not unwrap an Optional, so the mapper alone decides the result
     * for an agent that has no mapping.
     */
    @DELETE
    @Path("/agents/{agentId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Clear a parameter context mapping for a given agent", response = AgentParametersMapping.class)
    public Response deleteAgentParameterContextMapping(@PathParam("agentId") @ApiParam("The id of the agent") String agentId) {
        AgentParametersMapping deletedMapping = parameterContextMapper.clearAgentParameters(agentId);
        return Response.ok(deletedMapping).build();
    }

    /**
     * Agent classes are addressed by name rather than by id, but otherwise follow the same
     * lookup-or-404 pattern as agents.
     */
    @GET
    @Path("/agent-classes/{agentClass}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Gets the parameter context mapping for a given agent class", response = AgentClassParametersMapping.class)
    public Response getAgentClassParameterContextMapping(@PathParam("agentClass") @ApiParam("The name of the agent class") String agentClass) {
        // An empty result becomes a NotFoundException naming the class. For class "edge" the
        // message is "No parameter context mapped for agent class edge".
        AgentClassParametersMapping mapping = parameterContextMapper.getAgentClassParameters(agentClass)
                .orElseThrow(() -> new NotFoundException("No parameter context mapped for agent class " + agentClass));
        return Response.ok(mapping).build();
    }

    @PUT
    @Path("/agent-classes/{agentClass}/{parameterContextId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Assign a parameter context to an agent class", response = AgentClassParametersMapping.class)
    public Response putAgentClassParameterContextMapping(@PathParam("agentClass") @ApiParam("The name of the agent class") String agentClass,
                                                         @PathParam("parameterContextId") @ApiParam("The id of the parameter context") String contextId) {
        // The class name and context id are passed through unchanged, and the stored mapping comes
        // back as the 200 body.
        AgentClassParametersMapping mapping = parameterContextMapper.assignAgentClassParameters(agentClass, contextId);
        return Response.ok(mapping).build();
    }

    @DELETE
    @Path("/agent-classes/{agentClass}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Clear a parameter context mapping for a given agent class", response = AgentClassParametersMapping.class)
    public Response deleteAgentClassParameterContextMapping(@PathParam("agentClass") @ApiParam("The name of the agent class") String agentClass) {
        // The cleared mapping is returned as the body, with no 404 handling here.
        AgentClassParametersMapping deletedMapping = parameterContextMapper.clearAgentClassParameters(agentClass);
        return Response.ok(deletedMapping).build();
    }

    @GET
    @Path("/flows/{flowId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Gets the parameter context mapping for a given flow", response = FlowParametersMapping.class)
    public Response getFlowParameterContextMapping(@PathParam("flowId") @ApiParam("The id of the flow") String flowId) {
        // This is the same lookup-or-404 as for agents, keyed by flow id, with the flow id in the
        // error message.
        FlowParametersMapping mapping = parameterContextMapper.getFlowParameters(flowId)
                .orElseThrow(() -> new NotFoundException("No parameter context mapped for flow " + flowId));
        return Response.ok(mapping).build();
    }

    /**
     * Both values come from the path. For example, PUT .../flows/f1/ctx7 binds context ctx7 to
     * flow f1.
     */
    @PUT
    @Path("/flows/{flowId}/{parameterContextId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Assign a parameter context to a flow", response = FlowParametersMapping.class)
    public Response putFlowParameterContextMapping(@PathParam("flowId") @ApiParam("The id of the flow") String flowId,
                                                   @PathParam("parameterContextId") @ApiParam("The id of the parameter context") String contextId) {
        FlowParametersMapping mapping = parameterContextMapper.assignFlowParameters(flowId, contextId);
        return Response.ok(mapping).build();
    }

    @DELETE
    @Path("/flows/{flowId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Clear a parameter context mapping for a given flow", response = FlowParametersMapping.class)
    public Response deleteFlowParameterContextMapping(@PathParam("flowId") @ApiParam("The id of the flow") String flowId) {
        // The value returned by the mapper for the removed flow mapping is sent back unchanged.
        FlowParametersMapping deletedMapping = parameterContextMapper.clearFlowParameters(flowId);
        return Response.ok(deletedMapping).build();
    }


}
