package com.wellerix.cem.efm.service.component;

import com.wellerix.cem.efm.model.component.FDProcessGroup;
import com.wellerix.cem.efm.model.flow.FDProcessGroupContent;

/**
 * Content type is the group content, so creates and updates carry the group's children.
 */
public interface FDProcessGroupService extends FDComponentService<FDProcessGroupContent, FDProcessGroup> {

    // Can get a shallow process group or a recursive process group depending on the boolean
    FDProcessGroup getProcessGroup(String flowDesignId, String groupId, boolean populateContent);
}
