/*
 * Turns a Revision into a byte stream for Hazelcast and back: version, entity ID, then a flag,
 * then the client ID only when one is present. read must consume the fields in the same order that
 * write produced them. It builds the result through the RevisionFactory rather than a constructor.
 */
package com.wellerix.cem.efm.revision;

import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.StreamSerializer;

import java.io.IOException;

import org.apache.nifi.registry.revision.api.Revision;

/**
 * Hazelcast serializer for revisions that creates deserialized revisions through a RevisionFactory.
 */
public class RevisionSerializer implements StreamSerializer<Revision> {
    /**
     * Identifies this serializer's data in Hazelcast, so it must stay the same on every member
     * that reads or writes revisions.
     */
    private static final int TYPE_ID = 92385151;

    private final RevisionFactory revisionFactory;

    public RevisionSerializer(final RevisionFactory revisionFactory) {
        this.revisionFactory = revisionFactory;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public void write(final ObjectDataOutput out, final Revision revision) throws IOException {
        // Version and entity ID are written without a presence flag, so they must be non-null;
        // only the client ID is optional.
        if (revision == null || revision.getVersion() == null || revision.getEntityId() == null){
            throw new IllegalArgumentException("Cannot serialize revision as it is null or missing required fields.");
        }

        out.writeLong(revision.getVersion());
        out.writeUTF(revision.getEntityId());

        // Example: client ID "c" writes true, then "c"; a null client ID writes only false.
        if (revision.getClientId() != null) {
            out.writeBoolean(true);
            out.writeUTF(revision.getClientId());
        } else {
            out.writeBoolean(false);
        }
    }

    @Override
    public Revision read(final ObjectDataInput in) throws IOException {
        final Long version = in.readLong();
        final String entityId = in.readUTF();

        final boolean hasClientId = in.readBoolean();
        // The flag tells whether a client ID string follows; without it the next bytes would be
        // misread.
        final String clientId = hasClientId ? in.readUTF() : null;

        return revisionFactory.newRevision(version, clientId, entityId);
    }

    @Override
    public void destroy() {
    }
}
