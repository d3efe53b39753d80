/*
 * Wraps FDProcessGroupContent rather than a registry versioned type as its component
 * configuration, and adds no members.
 */
package com.wellerix.cem.efm.model.component;

import com.wellerix.cem.efm.model.flow.FDProcessGroupContent;

import io.swagger.annotations.ApiModel;

@ApiModel
public class FDProcessGroup extends FDComponent<FDProcessGroupContent> {

}
