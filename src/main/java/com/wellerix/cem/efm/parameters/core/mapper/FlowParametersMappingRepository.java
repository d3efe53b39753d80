package com.wellerix.cem.efm.parameters.core.mapper;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository corresponding to {@link FlowParametersMapping}. Operates on {@link FlowParametersMappingEntity}.
 */
@Repository
interface FlowParametersMappingRepository extends PagingAndSortingRepository<FlowParametersMappingEntity, String> {
}
