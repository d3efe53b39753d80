/*
 * Checks the revision manager against the running application, where each entity's Revision lives
 * in the Hazelcast map "revision-map". A claim must carry the stored version: a matching claim
 * runs its task, raises the version by one and records the claimant's client id, while a stale
 * claim fails before its task runs. The second test checks that two claims on one entity are
 * handled one after the other, so the later one is judged against the version the earlier one
 * committed.
 */
package com.wellerix.cem.efm.revision;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.hazelcast.core.HazelcastInstance;
import com.wellerix.cem.efm.EfmIntegrationTest;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.apache.nifi.registry.revision.api.ExpiredRevisionClaimException;
import org.apache.nifi.registry.revision.api.InvalidRevisionException;
import org.apache.nifi.registry.revision.api.Revision;
import org.apache.nifi.registry.revision.api.RevisionUpdate;
import org.apache.nifi.registry.revision.standard.StandardRevisionClaim;
import org.apache.nifi.registry.revision.standard.StandardUpdateResult;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class HazelcastRevisionManagerTest extends EfmIntegrationTest {

    @Autowired
    private HazelcastRevisionManager revisionManager;
    @Autowired
    private HazelcastInstance hazelcastInstance;

    @Test
    void revisionsAreClaimedIncrementedAndDeleted() throws Exception {
        final String id = UUID.randomUUID().toString();
        // An entity that was never claimed reports version 0, so a first claim has to carry 0.
        assertThat(revisionManager.getRevision(id).getVersion()).isZero();

        // Version 0 matches the stored (absent) revision, so the task runs and the result carries
        // version 1 with the claimant's client id.
        final RevisionUpdate<String> update = revisionManager.updateRevision(new StandardRevisionClaim(new Revision(0L, "client-1", id)),
                () -> new StandardUpdateResult<>("entity", id, "user"));
        assertThat(update.getEntity()).isEqualTo("entity");
        assertThat(update.getLastModification().getLastModifier()).isEqualTo("user");
        assertThat(update.getUpdatedRevisions()).extracting(Revision::getVersion, Revision::getClientId).containsExactly(tuple(1L, "client-1"));
        // Revision is not Serializable: the map holds it through RevisionSerializer
        assertThat(hazelcastInstance.<String, Revision>getMap("revision-map").get(id))
                .extracting(Revision::getVersion, Revision::getClientId, Revision::getEntityId).containsExactly(1L, "client-1", id);

        // The stored version is now 1, so a claim of version 0 from another client is out of date.
        final StandardRevisionClaim stale = new StandardRevisionClaim(new Revision(0L, "client-2", id));
        // The task throws if it is ever called, which proves the version check happens before the
        // task and not after it.
        assertThatThrownBy(() -> revisionManager.updateRevision(stale, () -> {
            throw new AssertionError("a stale update ran");
        })).isInstanceOf(InvalidRevisionException.class);
        // For a delete the same stale claim is reported as ExpiredRevisionClaimException rather
        // than InvalidRevisionException.
        assertThatThrownBy(() -> revisionManager.deleteRevision(stale, () -> {
            throw new AssertionError("a stale delete ran");
        })).isInstanceOf(ExpiredRevisionClaimException.class);

        // Version 1 matches, so the delete runs its task, returns the task's value and removes the
        // stored revision. The next read is then back at version 0.
        assertThat(revisionManager.deleteRevision(new StandardRevisionClaim(new Revision(1L, "client-1", id)), () -> "deleted")).isEqualTo("deleted");
        assertThat(revisionManager.getRevision(id).getVersion()).isZero();
    }

    @Test
    void aSecondClaimOfTheSameRevisionWaitsAndFailsWhileTheFirstUpdates() throws Exception {
        final String id = UUID.randomUUID().toString();
        // "updating" tells the test the first task is inside its update; "release" lets that task
        // finish.
        final CountDownLatch updating = new CountDownLatch(1), release = new CountDownLatch(1);
        final CompletableFuture<RevisionUpdate<String>> first = CompletableFuture.supplyAsync(() -> revisionManager.updateRevision(new StandardRevisionClaim(new Revision(0L, "client-1", id)), () -> {
            updating.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new StandardUpdateResult<>("first", id, "user");
        }));
        // Waiting here makes sure the second claim is submitted only while the first update is
        // still in progress.
        updating.await();
        final CompletableFuture<RevisionUpdate<String>> second = CompletableFuture.supplyAsync(() -> revisionManager.updateRevision(
                new StandardRevisionClaim(new Revision(0L, "client-2", id)), () -> new StandardUpdateResult<>("second", id, "user")));
        // Half a second gives the second call time to reach the manager while the first still
        // holds the entity. The assertions hold whichever way the timing falls, because both
        // claims carry version 0.
        Thread.sleep(500);
        release.countDown();

        assertThat(first.get().getEntity()).isEqualTo("first");
        // The second claim of version 0 is checked against the version 1 the first committed, so
        // it fails. The future wraps the error, hence the check on the cause.
        assertThatThrownBy(second::get).hasCauseInstanceOf(InvalidRevisionException.class);
        // Only the first update counted: one claim, one increment.
        assertThat(revisionManager.getRevision(id).getVersion()).isEqualTo(1L);
    }
}
