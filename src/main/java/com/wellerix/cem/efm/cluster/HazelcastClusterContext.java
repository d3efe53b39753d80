/*
 * Reports clustering and leadership for this node from the injected Hazelcast instance.
 * isClustered is a constant true. Leadership is not stored: each isLeader call reads the current
 * member set and checks whether this node is its first, oldest entry.
 */
package com.wellerix.cem.efm.cluster;

import com.wellerix.cem.efm.annotation.ConditionalOnClusterEnabled;
import com.hazelcast.cluster.Member;
import com.hazelcast.core.HazelcastInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClusterEnabled
public class HazelcastClusterContext implements ClusterContext {
    private static final Logger log = LoggerFactory.getLogger(HazelcastClusterContext.class);

    private final HazelcastInstance hazelcastInstance;

    @Autowired
    public HazelcastClusterContext(final HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
    }

    @Override
    public boolean isClustered() {
        return true;
    }

    @Override
    public boolean isLeader() {
        // The trace block only copies the members in iteration order and tags the first one as
        // leader, matching the check below.
        final Set<Member> members = hazelcastInstance.getCluster().getMembers();
        if (log.isTraceEnabled()) {
            final List<String> orderedMembers = new ArrayList<>(members.size());
            members.iterator().forEachRemaining(m -> orderedMembers.add(m.toString()));
            if (orderedMembers.size() > 0) {
                orderedMembers.set(0, orderedMembers.get(0) + " (leader)");
            }
            log.trace("Current cluster member list oldest to newest: [{}]", String.join(", ", orderedMembers));
        }

        // Hazelcast orders the member set oldest first, so this node leads only while it is the
        // longest-standing member, and leadership moves when that member leaves.
        final Member oldestMember = hazelcastInstance.getCluster().getMembers().iterator().next();
        return oldestMember.localMember();
    }
}
