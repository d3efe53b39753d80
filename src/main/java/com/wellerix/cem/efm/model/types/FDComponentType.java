package com.wellerix.cem.efm.model.types;

import io.swagger.annotations.ApiModel;

/**
 * A component type available to a flow.
 */
@ApiModel
public class FDComponentType {
}
