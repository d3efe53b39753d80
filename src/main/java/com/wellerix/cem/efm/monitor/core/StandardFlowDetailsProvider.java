/*
 * Resolves a flow id into a flat list of its connections, each with source and destination ids and
 * names. getConnectionDetails looks the flow up through the flow service and finds the designer
 * flow event it points at through the designer flow manager. It then loads that event's process
 * group content and walks the group and its nested groups to build the list. Each step returns
 * null when nothing is found, which Optional.map turns into an empty result.
 */
package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.model.Flow;
import com.wellerix.cem.efm.model.flow.FDFlowEvent;
import com.wellerix.cem.efm.monitor.api.ConnectionDetails;
import com.wellerix.cem.efm.service.flow.C2FlowService;
import com.wellerix.cem.efm.service.flow.FDFlowManager;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.nifi.registry.flow.VersionedConnection;
import org.apache.nifi.registry.flow.VersionedProcessGroup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StandardFlowDetailsProvider implements FlowDetailsProvider {

    private final C2FlowService flowService;
    private final FDFlowManager designerFlowManager;

    @Autowired
    public StandardFlowDetailsProvider(C2FlowService flowService, final FDFlowManager designerFlowManager) {
        this.flowService = flowService;
        this.designerFlowManager = designerFlowManager;
    }

    @Override
    public Optional<List<ConnectionDetails>> getConnectionDetails(String flowId) {
        // The result is empty when the flow, its designer event or the event content is missing;
        // once content is found it holds a list, which may itself be empty.
        return flowService.getFlow(flowId)
                .map(this::toFDFlowEvent)
                .map(this::toFlowContent)
                .map(this::toConnectionDetailsList);
    }

    /**
     * Picks the designer flow event the flow is tied to: the exact revision when one is recorded,
     * otherwise the latest published event for that designer flow id. Returns null when there is
     * no designer flow id or no such event.
     */
    private FDFlowEvent toFDFlowEvent(Flow flow) {
        if (flow == null) {
            return null;
        }

        String designerFlowId = flow.getDesignerFlowId();
        BigInteger designerFlowRevision = flow.getDesignerFlowRevision();
        if (designerFlowId == null) {
            return null;
        }

        return (designerFlowRevision != null)
                ? designerFlowManager.getFlowEvent(designerFlowId, designerFlowRevision).orElse(null)
                : designerFlowManager.getLatestPublishFlowEvent(designerFlowId).orElse(null);
    }

    private VersionedProcessGroup toFlowContent(FDFlowEvent flowEvent) {
        if (flowEvent == null) {
            return null;
        }
        return designerFlowManager.getFlowEventContent(flowEvent.getIdentifier()).orElse(null);
    }

    /**
     * Collects this group's connections first, then appends those of each nested group, recursing
     * depth-first. For example, a group with 2 connections and one child group with 3 gives 5
     * entries, the parent's first. A group whose connection set is null returns an empty list
     * without visiting its nested groups.
     */
    private List<ConnectionDetails> toConnectionDetailsList(VersionedProcessGroup versionedProcessGroup) {
        if (versionedProcessGroup == null) {
            return Collections.emptyList();
        }

        Set<VersionedConnection> connections = versionedProcessGroup.getConnections();
        if (connections == null) {
            return Collections.emptyList();
        }
        List<ConnectionDetails> connectionDetailsList = connections.stream().map(this::toConnectionDetails).collect(Collectors.toList());

        Set<VersionedProcessGroup> nestedProcessGroups = versionedProcessGroup.getProcessGroups();
        if (nestedProcessGroups != null) {
            nestedProcessGroups.forEach(nestedPG -> connectionDetailsList.addAll(toConnectionDetailsList(nestedPG)));
        }
        return connectionDetailsList;
    }

    private ConnectionDetails toConnectionDetails(VersionedConnection versionedConnection) {
        if (versionedConnection == null) {
            return null;
        }

        ConnectionDetails connectionDetails = new ConnectionDetails();
        connectionDetails.setId(versionedConnection.getIdentifier());
        connectionDetails.setName(versionedConnection.getName());
        connectionDetails.setSourceId(versionedConnection.getSource().getId());
        connectionDetails.setSourceName(versionedConnection.getSource().getName());
        connectionDetails.setDestinationId(versionedConnection.getDestination().getId());
        connectionDetails.setDestinationName(versionedConnection.getDestination().getName());
        return connectionDetails;
    }
}
