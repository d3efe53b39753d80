/*
 * Starts the Spring application with spring.config.name defaulted to efm.
 */
package com.wellerix.cem.efm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import java.util.Collections;

/**
 * Starts the server. Its configuration file is efm.properties.
 */
@SpringBootApplication
public class EfmApplication {

    public static void main(String[] args) {
        final SpringApplication application = new SpringApplication(EfmApplication.class);
        // Default properties have the lowest priority, so efm.properties is read unless
        // spring.config.name is given elsewhere, such as on the command line.
        application.setDefaultProperties(Collections.singletonMap("spring.config.name", "efm"));
        application.run(args);
    }
}
