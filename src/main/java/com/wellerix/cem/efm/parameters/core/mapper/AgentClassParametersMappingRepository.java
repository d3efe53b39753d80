package com.wellerix.cem.efm.parameters.core.mapper;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository corresponding to {@link AgentClassParametersMapping}. Operates on {@link AgentClassParametersMappingEntity}.
 */
@Repository
interface AgentClassParametersMappingRepository extends PagingAndSortingRepository<AgentClassParametersMappingEntity, String> {
}
