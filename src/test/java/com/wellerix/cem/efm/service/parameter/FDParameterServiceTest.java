/*
 * Exercises the parameter-context REST API over HTTP against the running application, plus a
 * StandardFDParameterService built by hand around a mocked SecureParameterService. Contexts are
 * created, read, listed and deleted, with sensitive values returned as SENSITIVE_VALUE_MASK.
 * Update requests are accepted at once, applied in the background and polled until complete,
 * ending DONE or FAILED. The last test shows requests run one after another, that a request still
 * NEW can be canceled without ever being applied, and that finished requests expire after the
 * service's timeout.
 */
package com.wellerix.cem.efm.service.parameter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.wellerix.cem.efm.EfmIntegrationTest;
import com.wellerix.cem.efm.exception.ResourceNotFoundException;
import com.wellerix.cem.efm.mapper.OptionalModelMapper;
import com.wellerix.cem.efm.model.parameter.FDParameterContext;
import com.wellerix.cem.efm.model.parameter.FDParameterContextUpdateRequest;
import com.wellerix.cem.efm.parameters.Parameter;
import com.wellerix.cem.efm.parameters.SecureParameterService;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class FDParameterServiceTest extends EfmIntegrationTest {

    /**
     * Relative to "/efm/api/", which call() adds in front.
     */
    private static final String CONTEXTS = "designer/parameter-contexts";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private SecureParameterService secureParameterService;
    @Autowired
    private OptionalModelMapper modelMapper;
    @Autowired
    private HazelcastInstance hazelcastInstance;

    /**
     * Sends an optional JSON body (null for GET and DELETE). The response comes back as a raw
     * string with its status, so tests can assert on error codes.
     */
    private ResponseEntity<String> call(HttpMethod method, String path, String json) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange("/efm/api/" + path, method, new HttpEntity<>(json, headers), String.class);
    }

    private JsonNode json(ResponseEntity<String> response) throws Exception {
        return objectMapper.readTree(response.getBody());
    }

    /**
     * Returns the value of the first parameter with that name, or null if there is none; sensitive
     * values arrive masked.
     */
    private static String value(JsonNode context, String name) {
        for (JsonNode parameter : context.get("parameters")) {
            if (parameter.get("name").asText().equals(name)) {
                return parameter.get("value").asText();
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms, up to 100 times (about ten seconds), until the request reports complete.
     * This covers failed requests as well as successful ones.
     */
    private JsonNode awaitEnd(String requestId) throws Exception {
        for (int i = 0; i < 100; i++) {
            final JsonNode request = json(call(HttpMethod.GET, CONTEXTS + "/update-requests/" + requestId, null));
            if (request.get("complete").asBoolean()) {
                return request;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("update request " + requestId + " did not end");
    }

    @Test
    void contextsAreCreatedListedReadAndDeletedWithSensitiveValuesMasked() throws Exception {
        final String id = "fd-" + UUID.randomUUID();
        final ResponseEntity<String> created = call(HttpMethod.POST, CONTEXTS, "{\"id\":\"" + id + "\",\"parameters\":["
                + "{\"name\":\"plain\",\"value\":\"p1\",\"sensitive\":false},{\"name\":\"secret\",\"value\":\"s1\",\"sensitive\":true}]}");
        // Creation answers 201 with a Location header pointing at the new context's id.
        assertThat(created.getStatusCodeValue()).isEqualTo(201);
        assertThat(created.getHeaders().getLocation().getPath()).isEqualTo("/efm/api/" + CONTEXTS + "/" + id);
        // The create response already masks the secret; the raw value is never echoed back.
        assertThat(value(json(created), "secret")).isEqualTo(FDParameterService.SENSITIVE_VALUE_MASK);

        final JsonNode read = json(call(HttpMethod.GET, CONTEXTS + "/" + id, null));
        assertThat(value(read, "plain")).isEqualTo("p1");
        assertThat(value(read, "secret")).isEqualTo(FDParameterService.SENSITIVE_VALUE_MASK);
        // A large page size so the new context is listed among those made by other tests. The self
        // link must keep the query string.
        final JsonNode page = json(call(HttpMethod.GET, CONTEXTS + "?rows=1000", null));
        assertThat(page.at("/links/self/href").asText()).endsWith(CONTEXTS + "?rows=1000");
        // findValuesAsText gathers every "value" field across all listed contexts, so the raw
        // secret must not appear anywhere.
        assertThat(page.get("elements").findValuesAsText("value")).contains("p1").doesNotContain("s1");

        // A blank id is rejected as a bad request rather than reported as not found.
        assertThat(call(HttpMethod.GET, CONTEXTS + "/ ", null).getStatusCodeValue()).isEqualTo(400);
        assertThat(call(HttpMethod.DELETE, CONTEXTS + "/" + id, null).getStatusCodeValue()).isEqualTo(200);
        assertThat(call(HttpMethod.GET, CONTEXTS + "/" + id, null).getStatusCodeValue()).isEqualTo(404);
        // Deleting again finds nothing, so the second delete also gives 404.
        assertThat(call(HttpMethod.DELETE, CONTEXTS + "/" + id, null).getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void updateRequestsApplyTheProposedContextInTheBackground() throws Exception {
        final String id = "fd-" + UUID.randomUUID();
        call(HttpMethod.POST, CONTEXTS, "{\"id\":\"" + id + "\",\"parameters\":["
                + "{\"name\":\"plain\",\"value\":\"p1\",\"sensitive\":false},{\"name\":\"secret\",\"value\":\"s1\",\"sensitive\":true}]}");

        // "plain" gets a new value and no sensitive flag. The secret is sent as a placeholder, and
        // the checks below show the stored s1 is kept.
        final ResponseEntity<String> submitted = call(HttpMethod.POST, CONTEXTS + "/update-requests", "{\"proposedContext\":{\"id\":\"" + id
                + "\",\"parameters\":[{\"name\":\"plain\",\"value\":\"p2\"},{\"name\":\"secret\",\"value\":\"*****\",\"sensitive\":true}]}}");
        assertThat(submitted.getStatusCodeValue()).isEqualTo(201);
        final String requestId = json(submitted).get("requestId").asText();
        assertThat(submitted.getHeaders().getLocation().getPath()).endsWith("/update-requests/" + requestId);
        // Creating the request only accepts it; the change is applied in the background, so the
        // test waits for the request to complete.
        assertThat(awaitEnd(requestId).get("state").asText()).isEqualTo("DONE");
        // Read through the "parameter-contexts" path, outside "designer", so the applied change is
        // visible there too.
        assertThat(value(json(call(HttpMethod.GET, "parameter-contexts/" + id, null)), "plain")).isEqualTo("p2");
        // Read straight from SecureParameterService with the flag true, which gives the real
        // stored values: the secret is still s1.
        assertThat(secureParameterService.getParameterContext(id, true).orElseThrow().getParameters())
                .extracting(Parameter::getValue).containsExactlyInAnyOrder("p2", "s1");

        // A context that does not exist is still accepted as a request. It only fails when
        // applied, with its reason recorded.
        final String failing = json(call(HttpMethod.POST, CONTEXTS + "/update-requests", "{\"proposedContext\":{\"id\":\"unknown-context\"}}"))
                .get("requestId").asText();
        final JsonNode failed = awaitEnd(failing);
        assertThat(failed.get("state").asText()).isEqualTo("FAILED");
        assertThat(failed.get("failureReason").asText()).contains("No parameter context exists");

        // Deleting a finished request answers 200 and removes it, so reading it afterwards gives
        // 404.
        assertThat(call(HttpMethod.DELETE, CONTEXTS + "/update-requests/" + requestId, null).getStatusCodeValue()).isEqualTo(200);
        assertThat(call(HttpMethod.GET, CONTEXTS + "/update-requests/" + requestId, null).getStatusCodeValue()).isEqualTo(404);
        // A blank proposed context id is rejected when submitted, not later when applied.
        assertThat(call(HttpMethod.POST, CONTEXTS + "/update-requests", "{\"proposedContext\":{\"id\":\" \"}}").getStatusCodeValue()).isEqualTo(400);
        assertThat(call(HttpMethod.GET, CONTEXTS + "/update-requests/ ", null).getStatusCodeValue()).isEqualTo(400);
    }

    @Test
    void validationRequestsAreNotServed() {
        // Validation requests have no endpoints, so create, read and delete all answer 404.
        assertThat(call(HttpMethod.POST, CONTEXTS + "/validation-requests", "{}").getStatusCodeValue()).isEqualTo(404);
        assertThat(call(HttpMethod.GET, CONTEXTS + "/validation-requests/r", null).getStatusCodeValue()).isEqualTo(404);
        assertThat(call(HttpMethod.DELETE, CONTEXTS + "/validation-requests/r", null).getStatusCodeValue()).isEqualTo(404);
    }

    /**
     * Builds an update request that carries only the proposed context id, with no parameters.
     */
    private static FDParameterContextUpdateRequest request(String contextId) {
        final FDParameterContext context = new FDParameterContext();
        context.setId(contextId);
        final FDParameterContextUpdateRequest request = new FDParameterContextUpdateRequest();
        request.setProposedContext(context);
        return request;
    }

    @Test
    void deletingAPendingRequestCancelsItAndRequestsTimeOut() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final SecureParameterService slow = mock(SecureParameterService.class);
        // Every update blocks until "release" opens and then returns the context it was given.
        // This keeps requests queued behind the first one.
        when(slow.updateParameterContext(any())).thenAnswer(invocation -> {
            release.await();
            return invocation.getArgument(0);
        });
        // Uses a three-second request timeout and the test's Hazelcast instance; the service is
        // shut down in the finally block.
        final StandardFDParameterService service = new StandardFDParameterService(slow, modelMapper, hazelcastInstance, Duration.ofSeconds(3));
        try {
            // This request starts at once and blocks inside the mock.
            final String running = service.createUpdateRequest(request("running")).getRequestId();
            final FDParameterContextUpdateRequest pending = service.createUpdateRequest(request("pending"));
            // The second request waits behind the blocked one, so it is still NEW.
            assertThat(pending.getState()).isEqualTo("NEW");
            // Deleting a NEW request returns it as CANCELED, and the verify below shows it never
            // reached the secure service.
            assertThat(service.deleteUpdateRequest(pending.getRequestId()).getState()).isEqualTo("CANCELED");
            final String last = service.createUpdateRequest(request("last")).getRequestId();
            release.countDown();
            // Once released, the running request finishes and then the last one runs; waiting for
            // the last covers both.
            while (!service.getUpdateRequest(last).orElseThrow().isComplete()) {
                Thread.sleep(20);
            }
            assertThat(service.getUpdateRequest(running).orElseThrow().getState()).isEqualTo("DONE");
            verify(slow, never()).updateParameterContext(argThat(context -> context.getId().equals("pending")));

            // Returns the changed request, which carries the failure reason given here.
            assertThat(service.setUpdateRequestState(last, FDParameterContextUpdateRequestState.DONE, false, "kept").getFailureReason()).isEqualTo("kept");
            // 4.5 s is past the three-second timeout, so the finished request has been dropped.
            Thread.sleep(4500);
            assertThat(service.getUpdateRequest(last)).isEmpty();
            // Once a request has expired, changing its state fails as not found.
            assertThatThrownBy(() -> service.setUpdateRequestState(last, FDParameterContextUpdateRequestState.DONE, true, null))
                    .isInstanceOf(ResourceNotFoundException.class);
        } finally {
            // Opened again so that an assertion failing before the release cannot leave the mock
            // blocked when the service shuts down.
            release.countDown();
            service.shutdown();
        }
    }
}
