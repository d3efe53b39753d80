/*
 * Holds two boxed counts for an agent class, total agents and missing agents, so an unset count
 * stays null instead of reading as zero.
 */
package com.wellerix.cem.efm.monitor.api;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class AgentClassMetrics {
    @ApiModelProperty
    private Long agentCount;
    /**
     * Nothing here relates this count to agentCount, and both setters accept any value, including
     * null.
     */
    @ApiModelProperty
    private Long missingAgentCount;

    public Long getAgentCount() {
        return agentCount;
    }

    public void setAgentCount(Long agentCount) {
        this.agentCount = agentCount;
    }

    public Long getMissingAgentCount() {
        return missingAgentCount;
    }

    public void setMissingAgentCount(Long missingAgentCount) {
        this.missingAgentCount = missingAgentCount;
    }
}
