package com.wellerix.cem.efm.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Contains the configured values for how the C2 web server will communicate with agents, and how we should communicate with C2.
 */
@ApiModel
public class C2ConfigurationInfo {

    private String webHost;
    /**
     * Boxed Integer so an unset port stays null rather than defaulting to 0.
     */
    private Integer webPort;

    @ApiModelProperty
    public String getWebHost() {
        return webHost;
    }

    public void setWebHost(String webHost) {
        this.webHost = webHost;
    }

    @ApiModelProperty
    public Integer getWebPort() {
        return webPort;
    }

    public void setWebPort(Integer webPort) {
        this.webPort = webPort;
    }
}
