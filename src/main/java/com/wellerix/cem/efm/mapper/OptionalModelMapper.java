package com.wellerix.cem.efm.mapper;

import java.util.Optional;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

/**
 * A ModelMapper that also maps the content of an Optional.
 */
@Component
public class OptionalModelMapper extends ModelMapper {

    /**
     * Empty stays empty, and a null mapping result also becomes empty because Optional.map allows
     * null.
     */
    public <D> Optional<D> mapOptional(Optional<?> source, Class<D> destinationType) {
        return source.map(value -> map(value, destinationType));
    }
}
