/*
 * Builds links for one resource type that point at a MonitorResource method. Subclasses give the
 * type name and method name, and the URI builder is made once and reused.
 */
package com.wellerix.cem.efm.web.link;

import com.wellerix.cem.efm.model.ResourceReference;
import com.wellerix.cem.efm.web.api.MonitorResource;

import javax.ws.rs.core.Link;
import javax.ws.rs.core.UriBuilder;

abstract class MonitorResourceLinkSupplier implements LinkSupplier {

    private final String typeName;
    private final UriBuilder uriBuilder;

    MonitorResourceLinkSupplier(final String typeName, final String monitorResourceMethodName) {
        this.typeName = typeName;
        // Joins the class path with the method's path template, e.g. monitor/agents/{agentId}.
        this.uriBuilder = UriBuilder
                .fromResource(MonitorResource.class)
                .path(MonitorResource.class, monitorResourceMethodName);
    }

    @Override
    public String getType() {
        return typeName;
    }

    @Override
    public Link.Builder generateLinkBuilder(ResourceReference resourceReference) {
        // Returns null for a null reference, a missing id or another type. Type names match
        // ignoring case, so "agentdetail" matches "AgentDetail".
        if (resourceReference == null || resourceReference.getId() == null || !typeName.equalsIgnoreCase(resourceReference.getType())) {
            return null;
        }

        return Link.fromUriBuilder(uriBuilder).type(typeName).title(resourceReference.getId());
    }

}
