package com.wellerix.cem.efm.model.extension;

import io.swagger.annotations.ApiModel;

/**
 * The definition of an extension type as an agent manifest describes it.
 */
@ApiModel
public class ExtensionComponent {
}
