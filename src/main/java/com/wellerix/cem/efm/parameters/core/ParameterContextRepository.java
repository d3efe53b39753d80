/*
 * Spring Data repository for parameter context entities keyed by their String id, providing
 * paging, lookup, save and delete.
 */
package com.wellerix.cem.efm.parameters.core;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
interface ParameterContextRepository extends PagingAndSortingRepository<ParameterContextEntity, String> {
}
