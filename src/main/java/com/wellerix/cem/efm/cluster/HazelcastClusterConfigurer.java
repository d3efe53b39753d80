/*
 * Contract for components that adjust a Hazelcast Config in place.
 */
package com.wellerix.cem.efm.cluster;

import com.hazelcast.config.Config;

public interface HazelcastClusterConfigurer {

    void configure(Config hazelcastConfig);
}
