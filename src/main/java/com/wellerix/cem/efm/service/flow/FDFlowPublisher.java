/*
 * Publishes a process group with the given metadata and returns its resulting version info,
 * reporting failures as an unchecked FlowPublisherException.
 */
package com.wellerix.cem.efm.service.flow;

import com.wellerix.cem.efm.exception.FlowPublisherException;
import com.wellerix.cem.efm.model.flow.FDFlowPublishMetadata;
import com.wellerix.cem.efm.model.flow.FDVersionInfo;

public interface FDFlowPublisher {

    FDVersionInfo publish(final String processGroupId, final FDFlowPublishMetadata publishMetadata) throws FlowPublisherException;

}
