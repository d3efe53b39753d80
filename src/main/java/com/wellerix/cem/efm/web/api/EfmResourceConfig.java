/*
 * Sets up the Jersey application that Spring picks up as a component. The constructor registers
 * the REST resource classes and three exception mappers. Each mapper passes its exception to one
 * shared helper that turns it into a plain-text error response. Registering a mapper is what makes
 * Jersey use it for matching exceptions that escape a resource method.
 */
package com.wellerix.cem.efm.web.api;

import com.wellerix.cem.efm.exception.ResourceNotFoundException;
import com.wellerix.cem.efm.parameters.web.ParameterMappingResource;
import com.wellerix.cem.efm.parameters.web.ParameterResource;

import javax.validation.ConstraintViolationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.stereotype.Component;

/**
 * The REST API: its resources and the mappers that turn exceptions into error responses.
 */
@Component
public class EfmResourceConfig extends ResourceConfig {

    public EfmResourceConfig() {
        register(ParameterResource.class);
        register(ParameterMappingResource.class);
        register(MonitorResource.class);
        register(FDParameterResource.class);
        register(FDFlowResource.class);
        register(FlowMappingResource.class);
        register(BadRequestMapper.class);
        register(ConstraintViolationMapper.class);
        register(ResourceNotFoundMapper.class);
    }

    /**
     * The body is the exception's message as plain text, so whatever a resource puts in a thrown
     * message is what the client reads.
     */
    private static Response error(Response.Status status, Exception exception) {
        return Response.status(status).entity(exception.getMessage()).type(MediaType.TEXT_PLAIN).build();
    }

    /**
     * Any IllegalArgumentException thrown out of a resource becomes a 400 Bad Request.
     */
    public static class BadRequestMapper implements ExceptionMapper<IllegalArgumentException> {
        @Override
        public Response toResponse(IllegalArgumentException exception) {
            return error(Response.Status.BAD_REQUEST, exception);
        }
    }

    public static class ConstraintViolationMapper implements ExceptionMapper<ConstraintViolationException> {
        @Override
        public Response toResponse(ConstraintViolationException exception) {
            return error(Response.Status.BAD_REQUEST, exception);
        }
    }

    /**
     * A ResourceNotFoundException becomes a 404 Not Found with its message as the body.
     */
    public static class ResourceNotFoundMapper implements ExceptionMapper<ResourceNotFoundException> {
        @Override
        public Response toResponse(ResourceNotFoundException exception) {
            return error(Response.Status.NOT_FOUND, exception);
        }
    }
}
