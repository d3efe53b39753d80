/*
 * Supplies revisions by calling the Revision constructor directly, passing version, client ID and
 * entity ID through unchanged.
 */
package com.wellerix.cem.efm.revision;

import org.apache.nifi.registry.revision.api.Revision;
import org.springframework.stereotype.Component;

@Component
public class StandardRevisionFactory implements RevisionFactory {

    @Override
    public Revision newRevision(final Long version, String clientId, String entityId) {
        return new Revision(version, clientId, entityId);
    }

}
