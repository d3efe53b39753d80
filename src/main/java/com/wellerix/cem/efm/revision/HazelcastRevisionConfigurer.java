/*
 * Adds Hazelcast settings for revisions. It registers a serializer for Revision objects, built
 * around the injected RevisionFactory, and makes the "revision-map" map store its entries as
 * objects. These settings only take effect if configure runs on the Config before a Hazelcast
 * instance is built from it.
 */
package com.wellerix.cem.efm.revision;

import com.wellerix.cem.efm.cluster.HazelcastClusterConfigurer;
import com.hazelcast.config.Config;
import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.SerializationConfig;
import com.hazelcast.config.SerializerConfig;
import com.hazelcast.nio.serialization.Serializer;

import org.apache.nifi.registry.revision.api.Revision;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HazelcastRevisionConfigurer implements HazelcastClusterConfigurer {
    private final Serializer revisionSerializer;

    @Autowired
    public HazelcastRevisionConfigurer(final RevisionFactory revisionFactory) {
        this.revisionSerializer = new RevisionSerializer(revisionFactory);
    }

    @Override
    public void configure(final Config hazelcastConfig) {
        // A Config may lack a serialization section, so one is created before a serializer is
        // added to it.
        if (hazelcastConfig.getSerializationConfig() == null) {
            hazelcastConfig.setSerializationConfig(new SerializationConfig());
        }

        final SerializationConfig sc = hazelcastConfig.getSerializationConfig();
        sc.addSerializerConfig(revisionSerializerConfig());

        final MapConfig revisionMapConfig = hazelcastConfig.getMapConfig("revision-map");
        // Entries of the map that HazelcastRevisionManager uses are kept in deserialized object
        // form instead of binary form.
        revisionMapConfig.setInMemoryFormat(InMemoryFormat.OBJECT);
    }

    /**
     * Binds the serializer to the Revision class by its canonical name, so Hazelcast uses it for
     * Revision values.
     */
    private SerializerConfig revisionSerializerConfig() {
        return new SerializerConfig()
                .setTypeClassName(Revision.class.getCanonicalName())
                .setImplementation(revisionSerializer);
    }
}
