package com.wellerix.cem.efm;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * Base of the tests that run against the whole application: one shared context on free ports,
 * with an in-memory database.
 */
@SpringBootTest(classes = EfmApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "spring.config.name=efm",
        "efm.server.port=0",
        "efm.coap.server.port=0",
        "efm.encryption.password=test-password-0123",
        "spring.datasource.url=jdbc:h2:mem:efm-test;DB_CLOSE_DELAY=-1"
})
public abstract class EfmIntegrationTest {
}
