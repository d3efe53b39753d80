package com.wellerix.cem.efm.model.flow;

import io.swagger.annotations.ApiModel;

/**
 * Version information of a published designer flow.
 */
@ApiModel
public class FDVersionInfo {

}
