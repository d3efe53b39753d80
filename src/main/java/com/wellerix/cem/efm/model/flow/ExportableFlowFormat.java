/*
 * Lists the export formats an ExportableFlow can declare; V1 is the only one.
 */
package com.wellerix.cem.efm.model.flow;

public enum ExportableFlowFormat {
    V1
}
