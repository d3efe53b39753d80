package com.wellerix.cem.efm.model;

/**
 * Names a resource by its type name and id.
 */
public class ResourceReference {

    /**
     * No equals override, so two references compare by identity.
     */
    private final String type;
    private final String id;

    public ResourceReference(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
