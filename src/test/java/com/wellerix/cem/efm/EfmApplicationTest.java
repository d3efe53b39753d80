/*
 * Boots the full application through SpringApplication, as a normal start would. It checks that a
 * normal start serves the REST API and a CoAP endpoint. It also checks that a missing or short
 * encryption password stops start-up with Spring Boot's failure report. Ports are set to 0 so the
 * HTTP and CoAP servers bind free ports, and each run uses its own database.
 */
package com.wellerix.cem.efm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.network.Endpoint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

@ExtendWith(OutputCaptureExtension.class)
class EfmApplicationTest {

    @Test
    void startsWithItsOwnConfiguration(@TempDir java.nio.file.Path dir) throws Exception {
        // Declared outside the try so the endpoint can be checked again after the context is
        // closed.
        final Endpoint coap;
        try (ConfigurableApplicationContext context = SpringApplication.run(EfmApplication.class,
                "--spring.config.name=efm", "--efm.encryption.password=a-long-enough-password",
                "--efm.server.port=0", "--efm.coap.server.port=0",
                "--spring.datasource.url=jdbc:h2:file:" + dir.resolve("efm"))) {
            // With port 0, the HTTP port actually bound is read back from local.server.port.
            final String port = context.getEnvironment().getProperty("local.server.port");
            final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://localhost:" + port + "/efm/api/parameter-contexts")).build(), HttpResponse.BodyHandlers.ofString());
            assertThat(response.statusCode()).isEqualTo(200);
            assertThat(response.body()).contains("\"elements\"", "\"page\"");
            coap = context.getBean(CoapServer.class).getEndpoints().get(0);
            assertThat(coap.isStarted()).isTrue();
            assertThat(coap.getAddress().getPort()).isPositive();
        }
        // Closing the context must also stop the CoAP endpoint.
        assertThat(coap.isStarted()).isFalse();
    }

    @Test
    void missingOrShortPasswordStopsWithTheFailureAnalysis(CapturedOutput output) {
        assertThatThrownBy(() -> EfmApplication.main(new String[]{"--efm.server.port=0", "--efm.coap.server.port=0",
                "--spring.datasource.url=jdbc:h2:mem:no-password"})).isNotNull();
        // The expected text includes the example argument that the failure report suggests for
        // setting the password.
        assertThat(output).contains("APPLICATION FAILED TO START", "Missing required encryption configuration value",
                "--efm.encryption.password=setAnEncryptionPasswordHere");

        assertThatThrownBy(() -> EfmApplication.main(new String[]{"--efm.server.port=0", "--efm.coap.server.port=0",
                "--spring.datasource.url=jdbc:h2:mem:short-password", "--efm.encryption.password=  too short  "})).isNotNull();
        // The captured output holds both runs, so this check looks for the reason text produced by
        // the short password.
        assertThat(output).contains("Reason: too short");
    }
}
