/*
 * Bundles a flow for export or import: the format tag, the root process group content, the
 * parameter contexts it uses and an optional agent manifest. Bean Validation annotations mark
 * which parts must be present and which nested objects are validated in turn. They only take
 * effect when a validator is run on the object.
 */
package com.wellerix.cem.efm.model.flow;

import com.wellerix.cem.efm.model.AgentManifest;
import com.wellerix.cem.efm.model.parameter.FDParameterContext;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.nifi.registry.flow.VersionedProcessGroup;

@ApiModel
public class ExportableFlow {

    /**
     * Required. ExportableFlowFormat currently has V1 as its only value.
     */
    @Valid
    @NotNull
    private ExportableFlowFormat exportableFlowFormat;

    @Valid
    @NotNull
    private VersionedProcessGroup flowContent;

    /**
     * Carries no constraints, so a null or any set passes validation.
     */
    private Set<FDParameterContext> parameterContexts;

    /**
     * Optional, but when present its own constraints are validated too.
     */
    @Valid
    private AgentManifest agentManifest;

    /**
     * Leaves every field null, so a fresh instance fails validation until the format and content
     * are set.
     */
    public ExportableFlow() {

    }

    public ExportableFlowFormat getExportableFlowFormat() {
        return exportableFlowFormat;
    }

    /**
     * Here the API description sits on the setter, while the other properties carry theirs on the
     * getter.
     */
    @ApiModelProperty(value = "Exportable format")
    public void setExportableFlowFormat(ExportableFlowFormat exportableFlowFormat) {
        this.exportableFlowFormat = exportableFlowFormat;
    }

    /**
     * Marked read-only for the API docs, even though a setter exists and validation requires the
     * field.
     */
    @ApiModelProperty(value = "The flow contents", readOnly = true)
    public VersionedProcessGroup getFlowContent() {
        return flowContent;
    }

    public void setFlowContent(VersionedProcessGroup flowContent) {
        this.flowContent = flowContent;
    }

    @ApiModelProperty(value = "Information about the parameter contexts used in this flow")
    public Set<FDParameterContext> getParameterContexts() {
        return parameterContexts;
    }

    public void setParameterContexts(Set<FDParameterContext> parameterContexts) {
        this.parameterContexts = parameterContexts;
    }

    @ApiModelProperty(value = "The Agent Manifest")
    public AgentManifest getAgentManifest() {
        return agentManifest;
    }

    public void setAgentManifest(AgentManifest agentManifest) {
        this.agentManifest = agentManifest;
    }

}
