package com.wellerix.cem.efm.model;

import java.util.function.Function;

/**
 * A model that holds sensitive values and passes them through a handler (e.g. to mask them).
 */
public interface SensitiveData {

    /**
     * The handler maps one sensitive string to the value to keep.
     */
    void handleSensitiveData(Function<String, String> sensitiveDataHandler);

}
