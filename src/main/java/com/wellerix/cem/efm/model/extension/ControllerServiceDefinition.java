package com.wellerix.cem.efm.model.extension;

import io.swagger.annotations.ApiModel;

/**
 * The definition of a controller service type.
 */
@ApiModel
public class ControllerServiceDefinition extends ExtensionComponent {

}
