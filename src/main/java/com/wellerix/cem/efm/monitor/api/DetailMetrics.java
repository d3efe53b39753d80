/*
 * Groups four independent lists: connection details, connection metrics, repository details and
 * repository metrics. Each list starts null and is created as an ArrayList on the first add call,
 * while each setter replaces a whole list. The add methods return this, so calls chain, and
 * isEmpty counts a null list and an empty list the same way.
 */
package com.wellerix.cem.efm.monitor.api;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

@ApiModel
public class DetailMetrics {

    @ApiModelProperty
    private List<ConnectionDetails> connectionDetails;

    @ApiModelProperty
    private List<ConnectionMetrics> connectionMetrics;

    @ApiModelProperty
    private List<RepositoryDetails> repositoryDetails;

    @ApiModelProperty
    private List<RepositoryMetrics> repositoryMetrics;


    public List<ConnectionDetails> getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(List<ConnectionDetails> connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    /**
     * Creates the list on first use so callers need no setup. Returning this allows chaining, as
     * in new DetailMetrics().addConnectionDetails(a).addConnectionMetrics(b). If
     * setConnectionDetails was given an unmodifiable list, add throws
     * UnsupportedOperationException.
     */
    public DetailMetrics addConnectionDetails(ConnectionDetails connectionDetails) {
        if (this.connectionDetails == null) {
            this.connectionDetails = new ArrayList<>();
        }
        this.connectionDetails.add(connectionDetails);
        return this;
    }

    public List<ConnectionMetrics> getConnectionMetrics() {
        return connectionMetrics;
    }

    public void setConnectionMetrics(List<ConnectionMetrics> connectionMetrics) {
        this.connectionMetrics = connectionMetrics;
    }

    /**
     * Same lazy-creation and chaining pattern; a null argument is appended as an element.
     */
    public DetailMetrics addConnectionMetrics(ConnectionMetrics connectionMetrics) {
        if (this.connectionMetrics == null) {
            this.connectionMetrics = new ArrayList<>();
        }
        this.connectionMetrics.add(connectionMetrics);
        return this;
    }

    public List<RepositoryDetails> getRepositoryDetails() {
        return repositoryDetails;
    }

    public void setRepositoryDetails(List<RepositoryDetails> repositoryDetails) {
        this.repositoryDetails = repositoryDetails;
    }

    public DetailMetrics addRepositoryDetails(RepositoryDetails repositoryDetails) {
        if (this.repositoryDetails == null) {
            this.repositoryDetails = new ArrayList<>();
        }
        this.repositoryDetails.add(repositoryDetails);
        return this;
    }

    public List<RepositoryMetrics> getRepositoryMetrics() {
        return repositoryMetrics;
    }

    public void setRepositoryMetrics(List<RepositoryMetrics> repositoryMetrics) {
        this.repositoryMetrics = repositoryMetrics;
    }

    public DetailMetrics addRepositoryMetrics(RepositoryMetrics repositoryMetrics) {
        if (this.repositoryMetrics == null) {
            this.repositoryMetrics = new ArrayList<>();
        }
        this.repositoryMetrics.add(repositoryMetrics);
        return this;
    }

    @XmlTransient
    public boolean isEmpty() {
        return (connectionDetails == null || connectionDetails.isEmpty()) &&
                (connectionMetrics == null || connectionMetrics.isEmpty()) &&
                (repositoryDetails == null  || repositoryDetails.isEmpty()) &&
                (repositoryMetrics == null  || repositoryMetrics.isEmpty());
    }
}
