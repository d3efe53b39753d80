/*
 * Serializable bean carrying a flow's id together with the id and revision of the designer flow it
 * relates to, with plain getters and setters that store values without checks.
 */
package com.wellerix.cem.efm.model;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Metadata about a flow, shown by the monitor.
 */
public class FlowSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String designerFlowId;
    /**
     * BigInteger, so null until set.
     */
    private BigInteger designerFlowRevision;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesignerFlowId() {
        return designerFlowId;
    }

    public void setDesignerFlowId(String designerFlowId) {
        this.designerFlowId = designerFlowId;
    }

    public BigInteger getDesignerFlowRevision() {
        return designerFlowRevision;
    }

    public void setDesignerFlowRevision(BigInteger designerFlowRevision) {
        this.designerFlowRevision = designerFlowRevision;
    }
}
