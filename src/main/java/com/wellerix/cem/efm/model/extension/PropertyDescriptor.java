package com.wellerix.cem.efm.model.extension;

import io.swagger.annotations.ApiModel;

/**
 * A property of an extension type.
 */
@ApiModel
public class PropertyDescriptor {
}
