/*
 * Exercises parameter contexts both through the REST API under /efm/api and directly through
 * SecureParameterService. It covers create, list, read, update and delete, how updates merge
 * parameters by name, how sensitive values are stored, mappings of contexts to agents, agent
 * classes and flows, and the merging of mapped contexts. Service-level contexts are built with
 * context, which marks names starting with secret as sensitive, and results are compared as
 * name-to-value maps. One test also reads the PARAMETER table over JDBC to see what is actually
 * persisted.
 */
package com.wellerix.cem.efm.parameters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.cem.efm.EfmIntegrationTest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

class ParameterContextsTest extends EfmIntegrationTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private SecureParameterService parameterService;
    @Autowired
    private ParameterContextMapper parameterContextMapper;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Every request is sent as JSON; a null json sends no body, as the GET and DELETE calls do.
     */
    private ResponseEntity<String> call(HttpMethod method, String path, String json) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange("/efm/api/" + path, method, new HttpEntity<>(json, headers), String.class);
    }

    private Map<String, String> values(String json) throws Exception {
        // Collectors.toMap rejects null values and duplicate names, so this helper works only when
        // every parameter carries a value.
        return objectMapper.readValue(json, ParameterContext.class).getParameters().stream()
                .collect(Collectors.toMap(Parameter::getName, Parameter::getValue));
    }

    private static Parameter parameter(String name, String value, Boolean sensitive) {
        final Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setValue(value);
        parameter.setSensitive(sensitive);
        return parameter;
    }

    private String context(String... nameValues) {
        final ParameterContext context = new ParameterContext();
        context.setParameters(new HashSet<>());
        // Arguments are name, value pairs, so context("a", "1", "secretC", "3") gives a plain a
        // and a sensitive secretC; an odd count fails with an index error.
        for (int i = 0; i < nameValues.length; i += 2) {
            context.getParameters().add(parameter(nameValues[i], nameValues[i + 1], nameValues[i].startsWith("secret")));
        }
        // Creates the context through the service without going through REST and returns only its
        // id.
        return parameterService.createParameterContext(context).getId();
    }

    @Test
    void contextsAreCreatedListedReadUpdatedAndDeletedOverRest() throws Exception {
        final String id = "ctx-" + UUID.randomUUID();
        // The request gives no name, and the created context comes back named after its id, with a
        // Location header pointing at it.
        final ResponseEntity<String> created = call(HttpMethod.POST, "parameter-contexts", "{\"id\":\"" + id + "\",\"parameters\":["
                + "{\"name\":\"host\",\"value\":\"h1\",\"sensitive\":false},{\"name\":\"gone\",\"value\":\"g\",\"sensitive\":false}]}");
        assertThat(created.getStatusCodeValue()).isEqualTo(201);
        assertThat(created.getHeaders().getLocation().getPath()).isEqualTo("/efm/api/parameter-contexts/" + id);
        assertThat(objectMapper.readTree(created.getBody()).get("name").asText()).isEqualTo(id);

        // An empty body gets a generated, non-blank id, which also becomes the name.
        final JsonNode generated = objectMapper.readTree(call(HttpMethod.POST, "parameter-contexts", "{}").getBody());
        assertThat(generated.get("id").asText()).isNotBlank().isEqualTo(generated.get("name").asText());

        final JsonNode page = objectMapper.readTree(call(HttpMethod.GET, "parameter-contexts?rows=1", null).getBody());
        assertThat(page.get("elements")).hasSize(1);
        // The next link asks for pageNum=1 with the same row count.
        assertThat(page.at("/links/next/href").asText()).endsWith("parameter-contexts?rows=1&pageNum=1");
        assertThat(page.at("/links/self/href").asText()).endsWith("parameter-contexts?rows=1");

        // host changes value, port is added, and gone, sent without a value, is removed; host
        // leaves out sensitive and is still accepted.
        final ResponseEntity<String> updated = call(HttpMethod.PUT, "parameter-contexts/" + id, "{\"id\":\"" + id + "\",\"parameters\":["
                + "{\"name\":\"host\",\"value\":\"h2\"},{\"name\":\"port\",\"value\":\"80\",\"sensitive\":false},{\"name\":\"gone\"}]}");
        assertThat(updated.getStatusCodeValue()).isEqualTo(200);
        assertThat(values(call(HttpMethod.GET, "parameter-contexts/" + id, null).getBody())).isEqualTo(Map.of("host", "h2", "port", "80"));

        // Returns 400 for a body id that differs from the path id, for a blank path id and for a
        // duplicate create.
        assertThat(call(HttpMethod.PUT, "parameter-contexts/" + id, "{\"id\":\"other\"}").getStatusCodeValue()).isEqualTo(400);
        assertThat(call(HttpMethod.GET, "parameter-contexts/ ", null).getStatusCodeValue()).isEqualTo(400);
        assertThat(call(HttpMethod.POST, "parameter-contexts", "{\"id\":\"" + id + "\"}").getStatusCodeValue()).isEqualTo(400);
        // After deletion the context answers 404 to read, delete and update.
        assertThat(call(HttpMethod.DELETE, "parameter-contexts/" + id, null).getStatusCodeValue()).isEqualTo(200);
        assertThat(call(HttpMethod.GET, "parameter-contexts/" + id, null).getStatusCodeValue()).isEqualTo(404);
        assertThat(call(HttpMethod.DELETE, "parameter-contexts/" + id, null).getStatusCodeValue()).isEqualTo(404);
        assertThat(call(HttpMethod.PUT, "parameter-contexts/" + id, "{\"id\":\"" + id + "\"}").getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void updateAddsChangesAndRemovesParametersByName() {
        // a, b and secretC start with the values 1, 2 and 3, and secretC is sensitive.
        final String id = context("a", "1", "b", "2", "secretC", "3");
        final ParameterContext update = new ParameterContext();
        update.setId(id);
        final Parameter description = parameter("a", null, null);
        description.setDescription("only the description");
        // a, with no value but a description, keeps 1 and takes the description; b, with no value
        // and nothing else, is removed; secretC takes the value 4 but stays sensitive although the
        // update says false; d is added.
        update.setParameters(Set.of(description, parameter("b", null, null), parameter("secretC", "4", false), parameter("d", "5", false)));
        parameterService.updateParameterContext(update);

        final ParameterContext stored = parameterService.getParameterContext(id, true).orElseThrow();
        assertThat(stored.getParameters()).extracting(Parameter::getName, Parameter::getValue, Parameter::getDescription, Parameter::isSensitive)
                .containsExactlyInAnyOrder(
                        tuple("a", "1", "only the description", false),
                        tuple("secretC", "4", null, true),
                        tuple("d", "5", null, false));

        // A new parameter without a sensitivity flag violates a constraint, while a blank name is
        // rejected as an illegal argument.
        update.setParameters(Set.of(parameter("e", "no sensitivity", null)));
        assertThatThrownBy(() -> parameterService.updateParameterContext(update)).isInstanceOf(ConstraintViolationException.class);
        update.setParameters(Set.of(parameter(" ", "1", false)));
        assertThatThrownBy(() -> parameterService.updateParameterContext(update)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void sensitiveValuesAreStoredProtectedAndGivenBackOnlyWhenAsked() {
        // The sensitive secretEmpty has an empty value, which must be stored as an empty string.
        final String id = context("secretP", "plain-text-0815", "secretEmpty", "", "open", "visible");
        // The stored column holds the plain values and, for secretP, exactly the string that
        // getParameterContext(id) returns for it; the plain text must not appear in the table.
        assertThat(jdbcTemplate.queryForList("select PARAMETER_VALUE from PARAMETER where PARAMETER_CONTEXT_ID = ?", String.class, id))
                .containsExactlyInAnyOrder("", "visible", parameterService.getParameterContext(id).orElseThrow().getParameters().stream()
                        .filter(p -> p.getName().equals("secretP")).findFirst().orElseThrow().getValue())
                .doesNotContain("plain-text-0815");
        // Asking with true yields the original text, the empty string included; asking with false
        // withholds the secret's original text.
        assertThat(parameterService.getParameterContext(id, true).orElseThrow().getParameters())
                .extracting(Parameter::getValue).containsExactlyInAnyOrder("plain-text-0815", "", "visible");
        assertThat(parameterService.getParameterContext(id, false).orElseThrow().getParameters())
                .extracting(Parameter::getValue).doesNotContain("plain-text-0815");
    }

    @Test
    void mappingsOfTheThreeKindsAreAssignedReadAndClearedOverRest() {
        // Repeats the same lifecycle for each of the three target kinds, each with a fresh target.
        for (String kind : new String[]{"agents", "agent-classes", "flows"}) {
            final String target = kind + "/t-" + UUID.randomUUID();
            assertThat(call(HttpMethod.GET, "parameter-context-mappings/" + target, null).getStatusCodeValue()).isEqualTo(404);
            // ctx-a and ctx-b are never created as contexts, yet assigning them succeeds, and the
            // second PUT replaces the first mapping.
            assertThat(call(HttpMethod.PUT, "parameter-context-mappings/" + target + "/ctx-a", null).getBody()).contains("\"ctx-a\"");
            assertThat(call(HttpMethod.PUT, "parameter-context-mappings/" + target + "/ctx-b", null).getStatusCodeValue()).isEqualTo(200);
            assertThat(call(HttpMethod.GET, "parameter-context-mappings/" + target, null).getBody()).contains("\"parameterContextId\":\"ctx-b\"");
            // Clearing answers 200 once and 404 afterwards, and reading answers 404 as well.
            assertThat(call(HttpMethod.DELETE, "parameter-context-mappings/" + target, null).getStatusCodeValue()).isEqualTo(200);
            assertThat(call(HttpMethod.GET, "parameter-context-mappings/" + target, null).getStatusCodeValue()).isEqualTo(404);
            assertThat(call(HttpMethod.DELETE, "parameter-context-mappings/" + target, null).getStatusCodeValue()).isEqualTo(404);
        }
    }

    @Test
    void mergedParametersLayAgentClassOverFlowAndAgentOverBoth() {
        final String suffix = UUID.randomUUID().toString();
        // The flow sets p, secretF and onlyFlow, the class sets p and q, and the agent sets q.
        parameterContextMapper.assignFlowParameters("f-" + suffix, context("p", "flow", "secretF", "hidden", "onlyFlow", "f"));
        parameterContextMapper.assignAgentClassParameters("c-" + suffix, context("p", "class", "q", "class"));
        parameterContextMapper.assignAgentParameters("a-" + suffix, context("q", "agent"));

        // The class overrides the flow for p and the agent overrides the class for q, while
        // secretF and onlyFlow come through from the flow alone.
        assertThat(merged("f-" + suffix, "c-" + suffix, "a-" + suffix))
                .isEqualTo(Map.of("p", "class", "q", "agent", "secretF", "hidden", "onlyFlow", "f"));
        // A null class and a blank agent id leave only the flow's context, and an unmapped flow
        // gives no parameters at all.
        assertThat(merged("f-" + suffix, null, " ")).isEqualTo(Map.of("p", "flow", "secretF", "hidden", "onlyFlow", "f"));
        assertThat(merged("unmapped", null, null)).isEmpty();
        // With false, the sensitive value hidden is withheld while the plain values remain.
        assertThat(parameterContextMapper.getMergedParameters("f-" + suffix, null, null, false))
                .extracting(Parameter::getValue).doesNotContain("hidden").contains("flow", "f");
    }

    private Map<String, String> merged(String flowId, String agentClass, String agentId) {
        // Merged parameters with sensitive values included, collected as a name-to-value map.
        return parameterContextMapper.getMergedParameters(flowId, agentClass, agentId, true).stream()
                .collect(Collectors.toMap(Parameter::getName, Parameter::getValue));
    }
}
