/*
 * Keeps entity revisions in the cluster-wide Hazelcast map "revision-map" and guards changes with
 * optimistic checks. A caller passes a claim holding the revisions it last saw. The entities are
 * locked in sorted order and each claimed revision must equal the stored one. The caller's task
 * then runs, and the stored revisions are incremented (update) or removed (delete) before the
 * locks are released. An entity with no stored revision gets version 0 with no client ID on first
 * read. The three bulk methods throw UnsupportedOperationException.
 */
package com.wellerix.cem.efm.revision;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.nifi.registry.revision.api.DeleteRevisionTask;
import org.apache.nifi.registry.revision.api.EntityModification;
import org.apache.nifi.registry.revision.api.ExpiredRevisionClaimException;
import org.apache.nifi.registry.revision.api.InvalidRevisionException;
import org.apache.nifi.registry.revision.api.Revision;
import org.apache.nifi.registry.revision.api.RevisionClaim;
import org.apache.nifi.registry.revision.api.RevisionManager;
import org.apache.nifi.registry.revision.api.RevisionUpdate;
import org.apache.nifi.registry.revision.api.UpdateResult;
import org.apache.nifi.registry.revision.api.UpdateRevisionTask;
import org.apache.nifi.registry.revision.standard.RevisionComparator;
import org.apache.nifi.registry.revision.standard.StandardRevisionUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HazelcastRevisionManager implements RevisionManager {
    private static final Logger log = LoggerFactory.getLogger(HazelcastRevisionManager.class);

    private final RevisionFactory revisionFactory;
    /**
     * Shared across cluster members: both the per-entity locks and the current revision for each
     * entity ID live here.
     */
    private final IMap<String, Revision> revisionMap;

    @Autowired
    public HazelcastRevisionManager(final RevisionFactory revisionFactory,
                                    final HazelcastInstance hazelcastInstance) {
        this.revisionFactory = revisionFactory;

        // Must be the same name that HazelcastRevisionConfigurer configures, or the object
        // in-memory format set there does not apply to this map.
        this.revisionMap = hazelcastInstance.getMap("revision-map");
    }

    @Override
    public void reset(final Collection<Revision> revisions) {
        throw new UnsupportedOperationException("This method is not implemented by " + HazelcastRevisionManager.class.getSimpleName());
    }

    @Override
    public List<Revision> getAllRevisions() {
        throw new UnsupportedOperationException("This method is not implemented by " + HazelcastRevisionManager.class.getSimpleName());
    }

    @Override
    public Map<String, Revision> getRevisionMap() {
        throw new UnsupportedOperationException("This method is not implemented by " + HazelcastRevisionManager.class.getSimpleName());
    }

    @Override
    public Revision getRevision(final String componentId) {
        // computeIfAbsent stores the version-0 revision on first read, so a later claim of version
        // 0 for a new entity matches. Example: an unseen ID "a" returns and stores a revision with
        // version 0, client ID null and entity ID "a".
        return revisionMap.computeIfAbsent(componentId, id -> revisionFactory.newRevision(0L, null, componentId));
    }

    @Override
    public <T> T deleteRevision(final RevisionClaim revisionClaim, final DeleteRevisionTask<T> task) throws ExpiredRevisionClaimException {
        log.debug("Attempting to delete revision using {}", revisionClaim);

        // Verify that all the components given by the revision claim have their revisions as specified by the claim
        final List<Revision> revisionList = new ArrayList<>(revisionClaim.getRevisions());
        // Checking in a fixed order gives every caller the same check and lock order over the
        // same entities.
        revisionList.sort(new RevisionComparator());

        // Locked until the revisions are removed, as in updateRevision.
        revisionList.forEach(revision -> revisionMap.lock(revision.getEntityId()));
        // If verification or the task throws, nothing is removed and the finally block still
        // releases the locks.
        try {
            for (final Revision revision : revisionList) {
                final Revision curRevision = getRevision(revision.getEntityId());
                // A mismatch means the entity changed since the claim was taken, so the task is
                // not run.
                if (!curRevision.equals(revision)) {
                    throw new ExpiredRevisionClaimException("Component [" + revision.getEntityId() + "] has an out of date revision. Please retry.");
                }
            }

            // perform the task
            final T taskResult = task.performTask();

            // we successfully updated our datastore so we can clear the revision
            for (final Revision revision : revisionList) {
                // Removing the entry rather than resetting it means a later getRevision for this
                // ID starts again at version 0.
                revisionMap.remove(revision.getEntityId());
            }

            return taskResult;
        } finally {
            // Unlocks the same sorted list that was locked.
            revisionList.forEach(revision -> revisionMap.unlock(revision.getEntityId()));
        }
    }

    @Override
    public <T> RevisionUpdate<T> updateRevision(final RevisionClaim originalClaim, final UpdateRevisionTask<T> task) throws ExpiredRevisionClaimException {
        log.debug("Attempting to update revision using {}", originalClaim);

        // ensure that the given entities have their revision set correctly
        final List<Revision> revisionList = new ArrayList<>(originalClaim.getRevisions());
        // A fixed order means two claims over overlapping entities cannot each hold a lock the
        // other is waiting for.
        revisionList.sort(new RevisionComparator());

        // The entities stay locked from verification to increment, so a concurrent claim with the same
        // revisions waits and then fails verification instead of running its task too.
        revisionList.forEach(revision -> revisionMap.lock(revision.getEntityId()));
        try {
            for (final Revision revision : revisionList) {
                final Revision currentRevision = getRevision(revision.getEntityId());
                // A mismatch here throws InvalidRevisionException, whereas deleteRevision throws
                // ExpiredRevisionClaimException for the same case.
                final boolean verified = revision.equals(currentRevision);

                if (!verified) {
                    throw new InvalidRevisionException("Invalid Revision was given for entity with ID '" + revision.getEntityId() + "'");
                }
            }

            log.debug("Successfully verified Revision Claim for all revisions");

            // Perform the update using the task from the user
            final UpdateResult<T> updateResult = task.update();

            // A null result from the task leaves every stored revision unchanged, and the caller
            // gets null.
            if (updateResult == null) {
                return null;
            }

            // increment the versions for the updated components
            final Set<Revision> incrementedRevisions = new HashSet<>();
            for (final Revision incomingRevision : revisionList) {
                final String entityId = incomingRevision.getEntityId();
                final String clientId = incomingRevision.getClientId();
                // The stored revision is incremented; it was verified equal to the incoming one
                // above, and the lock keeps it so. The incoming client ID is carried over.
                // Example: stored version 3 claimed by client "c" becomes version 4 with client ID
                // "c".
                final Revision existingRevision = revisionMap.get(entityId);
                final Revision incrementedRevision = existingRevision.incrementRevision(clientId);
                incrementedRevisions.add(incrementedRevision);

                revisionMap.put(entityId, incrementedRevision);
            }

            final T updatedEntity = updateResult.getEntity();
            final String updaterIdentity = updateResult.updaterIdentity();
            // Read after the increments are written, so it reflects the new version when the
            // reported entity ID was part of the claim.
            final Revision updatedEntityRevision = revisionMap.get(updateResult.getEntityId());

            final EntityModification entityModification = new EntityModification(updatedEntityRevision, updaterIdentity);
            // Returns the updated entity, its new revision paired with the updater identity, and
            // the incremented revisions of every claimed entity.
            return new StandardRevisionUpdate<>(updatedEntity, entityModification, incrementedRevisions);
        } finally {
            // Locks are held until the increments are written, so no other claim can verify
            // against the old versions in between.
            revisionList.forEach(revision -> revisionMap.unlock(revision.getEntityId()));
        }
    }


}
