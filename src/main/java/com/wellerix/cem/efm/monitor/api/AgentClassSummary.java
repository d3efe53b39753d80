/*
 * Carries the list-level view of an agent class, pairing counts in AgentClassMetrics with the
 * latest bulk operation, the missing agent ids and a nested links object. Fields are plain stored
 * references with no checks. The nested links class works like the detail view's, using inherited
 * getLink and setLink keyed by rel. It accepts alerts, details and flow, plus the parent's rels
 * returned from getKnownRels.
 */
package com.wellerix.cem.efm.monitor.api;

import com.wellerix.cem.efm.model.BulkOperation;
import com.wellerix.cem.efm.model.FlowSummary;
import com.wellerix.cem.efm.model.Links;
import com.wellerix.cem.efm.model.SimpleLink;

import io.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class AgentClassSummary {
    @ApiModelProperty(value = "The name of the class",
            required = true)
    private String name;

    @ApiModelProperty("Metadata about the flow assigned to the agent class")
    private FlowSummary flowSummary;

    /**
     * Same type that MonitorMetricsProvider.getAgentClassMetrics returns, so a provider result can
     * be set here directly.
     */
    @ApiModelProperty
    private AgentClassMetrics agentClassMetrics;

    @ApiModelProperty
    private BulkOperation latestOperation;

    /**
     * Any Collection is accepted, so ordering and duplicates follow the caller's input.
     */
    @ApiModelProperty("IDs of agents belonging to this class in the MISSING state.")
    private Collection<String> missingAgents;

    @ApiModelProperty
    private AgentClassSummaryLinks links;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FlowSummary getFlowSummary() {
        return flowSummary;
    }

    public void setFlowSummary(FlowSummary flowSummary) {
        this.flowSummary = flowSummary;
    }

    public AgentClassMetrics getAgentClassMetrics() {
        return agentClassMetrics;
    }

    public void setAgentClassMetrics(AgentClassMetrics agentClassMetrics) {
        this.agentClassMetrics = agentClassMetrics;
    }

    public BulkOperation getLatestOperation() {
        return latestOperation;
    }

    public void setLatestOperation(BulkOperation latestOperation) {
        this.latestOperation = latestOperation;
    }

    public Collection<String> getMissingAgents() {
        return missingAgents;
    }

    public void setMissingAgents(Collection<String> missingAgents) {
        this.missingAgents = missingAgents;
    }

    public AgentClassSummaryLinks getLinks() {
        return links;
    }

    public void setLinks(AgentClassSummaryLinks links) {
        this.links = links;
    }

    /**
     * REL_FLOW uses the same "flow" string as the detail view's links, so both objects expose the
     * flow link under one rel.
     */
    public static class AgentClassSummaryLinks extends Links {
        public static final String REL_ALERTS = "alerts";
        public static final String REL_DETAILS = "details";
        public static final String REL_FLOW = "flow";

        /**
         * Must stay above ALL_KNOWN_RELS, because static initializers run top to bottom and the
         * merged set streams this one.
         */
        protected static final Set<String> KNOWN_RELS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                REL_ALERTS,
                REL_DETAILS,
                REL_FLOW
        )));

        /**
         * Here we check both our known Class rels, as well as the parent class rels.
         */
        protected static final Set<String> ALL_KNOWN_RELS = Collections.unmodifiableSet(Stream.concat(KNOWN_RELS.stream(),
                Links.KNOWN_RELS.stream()).collect(Collectors.toSet()));

        /**
         * Returns the merged set of local and parent rels, so a rel missing from KNOWN_RELS is
         * absent here too.
         */
        @Override
        protected Set<String> getKnownRels() {
            return ALL_KNOWN_RELS;
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the alerts for the agent class", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getAlerts() {
            // Null or absent when no alerts link has been set.
            return getLink(REL_ALERTS);
        }

        public void setAlerts(Link alertsLink) {
            this.setLink(REL_ALERTS, alertsLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the detailed agent class monitoring data", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getDetails() {
            return getLink(REL_DETAILS);
        }

        public void setDetails(Link detailsLink) {
            this.setLink(REL_DETAILS, detailsLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the flow mapped to this agent class", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getFlow() {
            return getLink(REL_FLOW);
        }

        public void setFlow(Link flowLink) {
            this.setLink(REL_FLOW, flowLink);
        }

    }

}
