package com.wellerix.cem.efm.service;

import com.wellerix.cem.efm.mapper.OptionalModelMapper;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

/**
 * Base of services that validate what they store and map between entities and models.
 */
public abstract class BaseService {

    protected final Validator validator;
    protected final OptionalModelMapper modelMapper;

    protected BaseService(Validator validator, OptionalModelMapper modelMapper) {
        this.validator = validator;
        this.modelMapper = modelMapper;
    }

    /**
     * @throws ConstraintViolationException with the message and the violations, when the object is invalid
     */
    protected <T> void validate(T object, String message) {
        // A null object makes the Validator throw IllegalArgumentException rather than report a
        // violation.
        final Set<ConstraintViolation<T>> violations = validator.validate(object);
        if (!violations.isEmpty()) {
            // All violations travel in one exception, so callers see every failed constraint, not
            // only the first.
            throw new ConstraintViolationException(message, violations);
        }
    }
}
