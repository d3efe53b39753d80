/*
 * Carries the full monitoring view of one agent class: its name, description, manifest ids, flow
 * summary, detail metrics, the ids of missing agents and a nested links object. The outer class
 * only stores values through plain getters and setters and applies no checks or defaults, so any
 * field may be null. The nested AgentClassDetailLinks keeps its Link values through the inherited
 * getLink and setLink, keyed by rel constants. It reports the rels it accepts through
 * getKnownRels, which returns its own four rels plus those of Links.
 */
package com.wellerix.cem.efm.monitor.api;

import com.wellerix.cem.efm.model.FlowSummary;
import com.wellerix.cem.efm.model.Links;
import com.wellerix.cem.efm.model.SimpleLink;

import io.swagger.annotations.ApiModel;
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

@ApiModel
public class AgentClassDetail {
    @ApiModelProperty(value = "The name of the class",
            required = true)
    private String name;

    @ApiModelProperty
    private String description;

    /**
     * Holds the caller's set as given, so later changes the caller makes to that set show up here.
     */
    @ApiModelProperty
    private Set<String> agentManifests;

    @ApiModelProperty("Metadata about the flow assigned to the agent class")
    private FlowSummary flowSummary;

    @ApiModelProperty("Detailed monitoring metrics for the agent class (all values averages)")
    private DetailMetrics detailMetrics;

    /**
     * Declared as a Collection rather than a Set, so duplicates and ordering are whatever the
     * caller supplies.
     */
    @ApiModelProperty("IDs of agents belonging to this class in the MISSING state.")
    private Collection<String> missingAgents;

    @ApiModelProperty
    private AgentClassDetailLinks links;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<String> getAgentManifests() {
        return agentManifests;
    }

    public void setAgentManifests(Set<String> agentManifests) {
        this.agentManifests = agentManifests;
    }

    public FlowSummary getFlowSummary() {
        return flowSummary;
    }

    public void setFlowSummary(FlowSummary flowSummary) {
        this.flowSummary = flowSummary;
    }

    public DetailMetrics getDetailMetrics() {
        return detailMetrics;
    }

    public void setDetailMetrics(DetailMetrics detailMetrics) {
        this.detailMetrics = detailMetrics;
    }

    public Collection<String> getMissingAgents() {
        return missingAgents;
    }

    public void setMissingAgents(Collection<String> missingAgents) {
        this.missingAgents = missingAgents;
    }

    public AgentClassDetailLinks getLinks() {
        return links;
    }

    public void setLinks(AgentClassDetailLinks links) {
        this.links = links;
    }

    /**
     * Each typed getter and setter pair reads or writes one rel through the inherited link
     * storage, so the rel constants must stay in step with KNOWN_RELS.
     */
    public static class AgentClassDetailLinks extends Links {
        public static final String REL_FLOW = "flow";
        public static final String REL_AGENTS = "agents";
        public static final String REL_EVENTS = "events";
        public static final String REL_DASHBOARD = "dashboard";

        /**
         * ALL_KNOWN_RELS below is built from this set during static initialization, and static
         * fields initialize in textual order. If ALL_KNOWN_RELS were moved above this line, it
         * would stream a null set and class loading would fail. This field hides Links.KNOWN_RELS
         * rather than overriding it, because static fields are not polymorphic.
         */
        protected static final Set<String> KNOWN_RELS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                REL_FLOW,
                REL_AGENTS,
                REL_EVENTS,
                REL_DASHBOARD
        )));

        /**
         * Here we check both our known Class rels, as well as the parent class rels.
         */
        protected static final Set<String> ALL_KNOWN_RELS = Collections.unmodifiableSet(Stream.concat(KNOWN_RELS.stream(),
                Links.KNOWN_RELS.stream()).collect(Collectors.toSet()));

        /**
         * The override is what exposes the merged set; a new rel constant must also be added to
         * KNOWN_RELS to appear here.
         */
        @Override
        protected Set<String> getKnownRels() {
            return ALL_KNOWN_RELS;
        }

        /**
         * SimpleLink.Adapter converts the JAX-RS Link for XML binding, and the dataType string
         * tells Swagger to document the property as SimpleLink.
         */
        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the event details, if applicable", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getAgents() {
            // Returns whatever the inherited storage holds under "agents", which is null or absent
            // if setAgents was never called.
            return getLink(REL_AGENTS);
        }

        public void setAgents(Link agentsLink) {
            this.setLink(REL_AGENTS, agentsLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the flow mapped to this agent class", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getFlow() {
            return getLink(REL_FLOW);
        }

        public void setFlow(Link flowLink) {
            this.setLink(REL_FLOW, flowLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the events associated with this agent class", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getEvents() {
            return getLink(REL_EVENTS);
        }

        public void setEvents(Link eventsLink) {
            this.setLink(REL_EVENTS, eventsLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the external dashboard associated with this agent class", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getDashboard() {
            return getLink(REL_DASHBOARD);
        }

        /**
         * Writes under the "dashboard" rel, which is also one of the keys in ALL_KNOWN_RELS.
         */
        public void setDashboard(Link dashboardLink) {
            this.setLink(REL_DASHBOARD, dashboardLink);
        }

    }
}
