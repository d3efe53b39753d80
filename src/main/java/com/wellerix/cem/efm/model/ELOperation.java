package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;

/**
 * An operation of an expression language specification.
 */
@ApiModel
public class ELOperation {
}
