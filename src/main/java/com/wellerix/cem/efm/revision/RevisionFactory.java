package com.wellerix.cem.efm.revision;

import org.apache.nifi.registry.revision.api.Revision;

/**
 * Creates Revision objects, so deserialization and default revisions share one construction point.
 */
public interface RevisionFactory {

    /**
     * Creates a new revision.
     *
     * @param version The revision version
     * @param clientId The client ID
     * @param entityId The entity ID
     * @return A newly created Revision object with the given parameters
     */
    Revision newRevision(final Long version, final String clientId, final String entityId);
}
