/*
 * Carries the monitoring view of a single agent: identity, class, manifest, first and last seen
 * times, location, device info, flow summary, detail metrics and a nested links object. All fields
 * are plain stored values, and the only declared constraint is @NotBlank on the identifier,
 * enforced only where Bean Validation is run. The nested AgentDetailLinks stores flow, agentClass,
 * events and dashboard links through the inherited getLink and setLink. Its getKnownRels returns
 * those four rels merged with the parent's.
 */
package com.wellerix.cem.efm.monitor.api;

import com.wellerix.cem.efm.model.DeviceInfo;
import com.wellerix.cem.efm.model.FlowSummary;
import com.wellerix.cem.efm.model.Links;
import com.wellerix.cem.efm.model.Location;
import com.wellerix.cem.efm.model.SimpleLink;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.constraints.NotBlank;
import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@ApiModel
public class AgentDetail {

    /**
     * Bean Validation rejects null, empty and whitespace-only identifiers, but setIdentifier
     * itself accepts any value, so the check applies only when a validator is invoked on this
     * object.
     */
    @NotBlank
    @ApiModelProperty(value = "A unique identifier for the agent", required = true)
    private String identifier;

    @ApiModelProperty(value =  "An optional, human-friendly name or alias for the agent")
    private String name;

    /**
     * A plain label string; the Link to the class lives separately under the links object's
     * agentClass rel.
     */
    @ApiModelProperty(value = "The class or category label of the agent, e.g., 'sensor-collector'")
    private String agentClass;

    @ApiModelProperty(value = "The id of the manifest that applies to this agent.")
    private String agentManifestId;

    /**
     * Boxed epoch milliseconds, so null means the time is not known rather than the epoch itself.
     */
    @ApiModelProperty(value = "A timestamp (milliseconds since Epoch) for the first time the agent was seen by this C2 server")
    private Long firstSeen;
    @ApiModelProperty(value = "A timestamp (milliseconds since Epoch) for the most recent time the was seen by this C2 server")
    private Long lastSeen;

    @ApiModelProperty(value = "The last reported location of agent")
    private Location location;

    @ApiModelProperty(value = "The type of the agent binary, e.g., Java or C++ or NanoFi")
    private String agentType;

    @ApiModelProperty(value = "Details about the device on which the agent is running")
    private DeviceInfo deviceInfo;

    @ApiModelProperty(value = "Metadata about the flow running the agent")
    private FlowSummary flowSummary;

    /**
     * Same type that MonitorMetricsProvider.getAgentDetailMetrics returns for an agent id.
     */
    @ApiModelProperty(value = "Detailed monitoring metrics for the agent")
    private DetailMetrics detailMetrics;


    @ApiModelProperty(value = "Links to related entities")
    private AgentDetailLinks links;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgentClass() {
        return agentClass;
    }

    public void setAgentClass(String agentClass) {
        this.agentClass = agentClass;
    }

    public String getAgentManifestId() {
        return agentManifestId;
    }

    public void setAgentManifestId(String agentManifestId) {
        this.agentManifestId = agentManifestId;
    }

    public Long getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(Long firstSeen) {
        this.firstSeen = firstSeen;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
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

    public AgentDetailLinks getLinks() {
        return links;
    }

    /**
     * Stores the given reference directly; passing null clears all links for the agent at once.
     */
    public void setLinks(AgentDetailLinks agentDetailLinks) {
        this.links = agentDetailLinks;
    }

    /**
     * The getAgentClass and setAgentClass pair here handles a Link, unlike the String agentClass
     * on the outer class.
     */
    public static class AgentDetailLinks extends Links {
        public static final String REL_FLOW = "flow";
        public static final String REL_AGENT_CLASS = "agentClass";
        public static final String REL_EVENTS = "events";
        public static final String REL_DASHBOARD = "dashboard";

        /**
         * Must be initialized before ALL_KNOWN_RELS below; moving it after that field would make
         * the concat stream a null set.
         */
        protected static final Set<String> KNOWN_RELS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                REL_FLOW,
                REL_AGENT_CLASS,
                REL_EVENTS,
                REL_DASHBOARD
        )));

        /**
         * Here we check both our known Class rels, as well as the parent class rels.
         */
        protected static final Set<String> ALL_KNOWN_RELS = Collections.unmodifiableSet(Stream.concat(KNOWN_RELS.stream(),
                Links.KNOWN_RELS.stream()).collect(Collectors.toSet()));

        /**
         * Returns the union of this class's four rels and the parent's, built once at class load.
         */
        @Override
        protected Set<String> getKnownRels() {
            return ALL_KNOWN_RELS;
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the agent class", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getAgentClass() {
            // Reads the "agentClass" rel, which is null or absent until setAgentClass is called.
            return getLink(REL_AGENT_CLASS);
        }
        public void setAgentClass(Link agentClassLink) {
            this.setLink(REL_AGENT_CLASS, agentClassLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the flow deployed to this agent", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getFlow() {
            return getLink(REL_FLOW);
        }

        public void setFlow(Link flowLink) {
            this.setLink(REL_FLOW, flowLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the events associated with this agent", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getEvents() {
            return getLink(REL_EVENTS);
        }

        public void setEvents(Link eventsLink) {
            this.setLink(REL_EVENTS, eventsLink);
        }

        @XmlJavaTypeAdapter(SimpleLink.Adapter.class)
        @ApiModelProperty(value = "Link to the external dashboard associated with this agent", dataType = "com.wellerix.cem.efm.model.SimpleLink")
        public Link getDashboard() {
            return getLink(REL_DASHBOARD);
        }

        public void setDashboard(Link dashboardLink) {
            this.setLink(REL_DASHBOARD, dashboardLink);
        }
    }
}
