package com.wellerix.cem.efm.parameters.core.mapper;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository corresponding to {@link AgentParametersMapping}. Operates on {@link AgentParametersMappingEntity}.
 */
@Repository
interface AgentParametersMappingRepository extends PagingAndSortingRepository<AgentParametersMappingEntity, String> {
}
