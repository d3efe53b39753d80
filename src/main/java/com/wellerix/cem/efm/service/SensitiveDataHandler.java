/*
 * Pairs a handler kind with a string-to-string function that callers apply to values.
 */
package com.wellerix.cem.efm.service;

import java.util.function.Function;

public interface SensitiveDataHandler {

    SensitiveDataHandlerType getType();

    Function<String, String> apply();

}
