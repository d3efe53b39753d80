package com.wellerix.cem.efm.model.flow;

import io.swagger.annotations.ApiModel;

import org.apache.nifi.registry.flow.VersionedProcessGroup;

/**
 * The content of a designer process group: the versioned group with its children.
 */
@ApiModel
public class FDProcessGroupContent extends VersionedProcessGroup {

}
