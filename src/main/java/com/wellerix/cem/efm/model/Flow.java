package com.wellerix.cem.efm.model;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A flow that agents run, with the designer flow (and its revision, when pinned) it was published from.
 */
public class Flow implements Serializable {
    /**
     * Fixed so serialized flows stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String designerFlowId;
    /**
     * BigInteger, so there is no upper bound; compare with equals or compareTo, never ==.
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
