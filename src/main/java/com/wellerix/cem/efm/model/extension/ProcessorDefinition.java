package com.wellerix.cem.efm.model.extension;

import io.swagger.annotations.ApiModel;

/**
 * The definition of a processor type.
 */
@ApiModel
public class ProcessorDefinition extends ExtensionComponent {

}
