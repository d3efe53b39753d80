package com.wellerix.cem.efm.service.protocol;

/**
 * A message received from an agent.
 */
public interface Payload {
}
