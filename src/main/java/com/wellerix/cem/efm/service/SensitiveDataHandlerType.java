/*
 * Lists the two kinds a SensitiveDataHandler can report through getType.
 */
package com.wellerix.cem.efm.service;

public enum SensitiveDataHandlerType {

    MASK,
    OMITTED
}
