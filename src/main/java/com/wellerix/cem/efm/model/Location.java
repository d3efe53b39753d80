package com.wellerix.cem.efm.model;

/**
 * The last reported location of an agent, as AgentDetail names it; agents report none over CoAP.
 */
public class Location {
}
