package com.wellerix.cem.efm.events;

import io.swagger.annotations.ApiModel;

/**
 * Something that happened in the system, as the event services store and find it.
 */
@ApiModel
public class Event {
}
