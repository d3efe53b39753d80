/*
 * Assembles monitoring views of agent classes and single agents from the agent, device, flow and
 * operation services and the metrics provider. Class summaries and class details share the flow
 * lookup and the list of missing agents. Only summaries carry the latest bulk operation, and only
 * details carry the description and manifests. Agent detail starts from a mapped copy of the agent
 * and then fills in metrics, a flow summary and device info, with no state kept between calls
 * beyond the injected collaborators.
 */
package com.wellerix.cem.efm.monitor.core;

import com.wellerix.cem.efm.mapper.OptionalModelMapper;
import com.wellerix.cem.efm.model.Agent;
import com.wellerix.cem.efm.model.AgentClass;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.model.Device;
import com.wellerix.cem.efm.model.DeviceInfo;
import com.wellerix.cem.efm.model.FlowMapping;
import com.wellerix.cem.efm.model.FlowSummary;
import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;
import com.wellerix.cem.efm.monitor.api.AgentClassDetail;
import com.wellerix.cem.efm.monitor.api.AgentClassSummary;
import com.wellerix.cem.efm.monitor.api.AgentDetail;
import com.wellerix.cem.efm.monitor.api.MonitorMetricsProvider;
import com.wellerix.cem.efm.monitor.api.MonitorService;
import com.wellerix.cem.efm.service.agent.AgentService;
import com.wellerix.cem.efm.service.device.DeviceService;
import com.wellerix.cem.efm.service.flow.C2FlowService;
import com.wellerix.cem.efm.service.operation.OperationService;
import com.wellerix.cem.efm.util.ListContainerUtil;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardMonitorService implements MonitorService {

    private final AgentService agentService;
    private final DeviceService deviceService;
    private final C2FlowService flowService;
    private final OperationService operationService;
    private final MonitorMetricsProvider metricsProvider;
    private final OptionalModelMapper modelMapper;

    @Autowired
    public StandardMonitorService(AgentService agentService,
                                  DeviceService deviceService, C2FlowService c2FlowService,
                                  OperationService operationService,
                                  MonitorMetricsProvider metricsProvider,
                                  OptionalModelMapper modelMapper) {
        this.agentService = agentService;
        this.deviceService = deviceService;
        this.flowService = c2FlowService;
        this.operationService = operationService;
        this.metricsProvider = metricsProvider;
        this.modelMapper = modelMapper;
    }


    @Override
    public ListContainer<AgentClassSummary> getAgentClassSummaries(QueryParameters queryParameters) {
        // Each class in the returned page is converted through toAgentClassSummary by
        // ListContainerUtil, so every class costs its own operation, flow, metrics and
        // missing-agent lookups.
        ListContainer<AgentClass> agentClasses = agentService.getAgentClasses(queryParameters);

        return ListContainerUtil.mapListContainer(agentClasses, this::toAgentClassSummary);
    }

    @Override
    public Optional<AgentClassSummary> getAgentClassSummary(String agentClass) {
        Optional<AgentClass> agentClassOptional = agentService.getAgentClass(agentClass);
        return agentClassOptional.map(this::toAgentClassSummary);
    }

    @Override
    public Optional<AgentClassDetail> getAgentClassDetail(String agentClass) {
        Optional<AgentClass> agentClassOptional = agentService.getAgentClass(agentClass);
        return agentClassOptional.map(this::toAgentClassDetail);
    }

    @Override
    public Optional<AgentDetail> getAgentDetail(String agentId) {
        Optional<Agent> agentOptional = agentService.getAgent(agentId);
        // The device is looked up only when the agent records a device id; with no id or no device
        // found, deviceInfo ends up null.
        return agentOptional.map(agent -> {
            Optional<String> deviceId = Optional.ofNullable(agent.getDeviceId());
            Optional<Device> device = deviceId.flatMap(deviceService::getDevice);
            DeviceInfo deviceInfo = modelMapper.mapOptional(device, DeviceInfo.class).orElse(null);
            return toAgentDetail(agent, deviceInfo);
        });
    }

    /**
     * Builds the summary from separate lookups keyed by the class name; a missing latest operation
     * or flow summary is stored as null rather than failing the call.
     */
    private AgentClassSummary toAgentClassSummary(AgentClass agentClass) {
        String agentClassName = agentClass.getName();

        AgentClassSummary agentClassSummary = new AgentClassSummary();
        agentClassSummary.setName(agentClassName);

        // fetches agent class's most recent bulk operation
        agentClassSummary.setLatestOperation(operationService.getLatestBulkOperationByAgentClass(agentClassName).orElse(null));
        agentClassSummary.setFlowSummary(getFlowSummaryForAgentClass(agentClassName).orElse(null));
        agentClassSummary.setAgentClassMetrics(metricsProvider.getAgentClassMetrics(agentClassName));
        agentClassSummary.setMissingAgents(agentService.getAgentIdsByClassAndState(agentClassName, AgentState.MISSING));

        return agentClassSummary;
    }

    /**
     * Unlike the summary, copies the description and manifests straight from the agent class and
     * uses detail-level metrics in place of the latest operation.
     */
    private AgentClassDetail toAgentClassDetail(AgentClass agentClass) {
        String agentClassName = agentClass.getName();

        AgentClassDetail agentClassDetail = new AgentClassDetail();
        agentClassDetail.setName(agentClassName);
        agentClassDetail.setDescription(agentClass.getDescription());
        agentClassDetail.setAgentManifests(agentClass.getAgentManifests());
        agentClassDetail.setFlowSummary(getFlowSummaryForAgentClass(agentClassName).orElse(null));
        agentClassDetail.setDetailMetrics(metricsProvider.getAgentClassDetailMetrics(agentClassName));
        agentClassDetail.setMissingAgents(agentService.getAgentIdsByClassAndState(agentClassName, AgentState.MISSING));
        return agentClassDetail;
    }

    private AgentDetail toAgentDetail(Agent agent, DeviceInfo deviceInfo) {
        // Starts from a model-mapped copy of the agent, then clears agentType and location so
        // neither carries over from that mapping.
        AgentDetail agentDetail = modelMapper.map(agent, AgentDetail.class);
        agentDetail.setAgentType(null);

        agentDetail.setLocation(null);
        agentDetail.setDetailMetrics(metricsProvider.getAgentDetailMetrics(agent.getIdentifier()));

        // Prefers the summary of the agent's own flow, falls back to the flow mapped to its agent
        // class, and otherwise uses null. Because orElse evaluates its argument first, the class
        // lookup runs even when the agent's own flow is found.
        agentDetail.setFlowSummary(
                getFlowSummary(agent.getFlowId()).orElse(
                        getFlowSummaryForAgentClass(agent.getAgentClass()).orElse(
                                null)));
        // A null deviceInfo leaves whatever the mapper put in that field untouched.
        if (deviceInfo != null) {
            agentDetail.setDeviceInfo(deviceInfo);
        }
        return agentDetail;
    }

    private Optional<FlowSummary> getFlowSummary(String flowId) {
        if (flowId == null) {
            return Optional.empty();
        }

        return flowService.getFlowSummary(flowId);
    }

    /**
     * Resolves the class name to its flow mapping and returns the summary of the mapped flow id;
     * empty when the class is null or has no mapping.
     */
    private Optional<FlowSummary> getFlowSummaryForAgentClass(String agentClass) {
        if (agentClass == null) {
            return Optional.empty();
        }

        Optional<FlowMapping> flowMapping = flowService.getFlowMapping(agentClass);
        return flowMapping.isPresent() ? flowService.getFlowSummary(flowMapping.get().getFlowId()) : Optional.empty();
    }

}
