/*
 * Builds the text of a stunnel configuration file and carries the settings a launcher needs to
 * start stunnel with it. Global options and named services are added one entry at a time, and each
 * backing map or list is created on first use. toString renders the global options first, then a
 * blank line, then one bracketed section per service in the order the services were added. The
 * other fields are only stored here and are read by the caller that starts the process.
 */
package com.wellerix.cem.efm.cluster.stunnel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a helper class to write a stunnel config file and to configure the parameters
 * for launching a stunnel subprocess.
 */
class StunnelConfig {

    /**
     * Passed as the program name when a process is built from this config.
     */
    private String stunnelExecutable;
    private String configFileLocation;
    /**
     * When true, the config file at configFileLocation is used as it is, and toString's output is
     * not written to disk.
     */
    private boolean configFileReadonly;

    /**
     * When non-null, written to the started process's standard input, followed by a line
     * separator.
     */
    private String stdInKeyPassword;
    private Duration stdInWriteDelay;
    /**
     * Null means the caller falls back to its own default.
     */
    private Duration startupVerificationDelay;

    /**
     * Null until the first addGlobalOption or setGlobalOptions call. A HashMap gives no fixed
     * order, so the order of the rendered lines may vary.
     */
    private Map<String, String> globalOptions;
    private List<Service> services;

    /**
     * Adding the same key again replaces its earlier value. A null or blank value is kept in the
     * map but is left out when rendered.
     */
    public void addGlobalOption(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        if (globalOptions == null) {
            globalOptions = new HashMap<>();
        }
        globalOptions.put(key, value);
    }

    /**
     * A named service is required here. toString still handles unnamed services, because
     * setServices and Service.setName can bypass this check.
     */
    public void addService(Service service){
        if (service == null || service.getName() == null) {
            throw new IllegalArgumentException("service cannot be null and must be named");
        }

        if (services == null) {
            services = new ArrayList<>();
        }
        services.add(service);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(optionsToStunnelConfigFileFormatString(globalOptions));
        sb.append("\n");
        if (services != null) {
            services.forEach(service -> sb.append(service.toString()));
        }
        return sb.toString();
    }

    private static String optionsToStunnelConfigFileFormatString(Map<String, String> options) {
        if (options == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            options.forEach((k,v) -> {
                // Skipping blank values means a key set to "" or "  " produces no line, rather
                // than a line like "key=".
                if (k != null && v != null && !v.trim().isEmpty()) {
                    sb.append(k).append("=").append(v).append("\n");
                }
            });
            return sb.toString();
        }
    }

    public String getStunnelExecutable() {
        return stunnelExecutable;
    }

    public String getConfigFileLocation() {
        return configFileLocation;
    }

    public boolean isConfigFileReadonly() {
        return configFileReadonly;
    }

    public String getStdInKeyPassword() {
        return stdInKeyPassword;
    }

    public Duration getStdInWriteDelay() {
        return stdInWriteDelay;
    }

    public Duration getStartupVerificationDelay() {
        return startupVerificationDelay;
    }

    public Map<String, String> getGlobalOptions() {
        return globalOptions;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setStunnelExecutable(String stunnelExecutable) {
        this.stunnelExecutable = stunnelExecutable;
    }

    public void setConfigFileLocation(String configFileLocation) {
        this.configFileLocation = configFileLocation;
    }

    public void setConfigFileReadonly(boolean configFileReadonly) {
        this.configFileReadonly = configFileReadonly;
    }

    public void setStdInKeyPassword(String stdInKeyPassword) {
        this.stdInKeyPassword = stdInKeyPassword;
    }

    public void setStdInWriteDelay(Duration stdInWriteDelay) {
        this.stdInWriteDelay = stdInWriteDelay;
    }

    public void setStartupVerificationDelay(Duration startupVerificationDelay) {
        this.startupVerificationDelay = startupVerificationDelay;
    }

    /**
     * The map is stored by reference, so later addGlobalOption calls change the caller's map too.
     */
    public void setGlobalOptions(Map<String, String> globalOptions) {
        this.globalOptions = globalOptions;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    /**
     * One bracketed section of the file. Its options are rendered by the same helper as the global
     * options, so the same null and blank skipping applies.
     */
    static class Service {
        private String name;
        private Map<String, String> options;

        public void addOption(String key, String value) {
            if (key == null) {
                throw new IllegalArgumentException("key cannot be null");
            }
            if (options == null) {
                options = new HashMap<>();
            }
            options.put(key, value);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            if (name != null) {
                sb.append(name);
            } else {
                // Used when the name is null, which addService rejects but setName(null) or
                // setServices can allow.
                sb.append("unnamed");
            }
            sb.append("]\n");
            sb.append(optionsToStunnelConfigFileFormatString(options));
            sb.append("\n");
            return sb.toString();
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getOptions() {
            return options;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOptions(Map<String, String> options) {
            this.options = options;
        }
    }

}
