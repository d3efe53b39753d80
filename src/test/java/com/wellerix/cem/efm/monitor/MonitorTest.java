/*
 * Drives the monitor REST endpoints with agents heartbeating over CoAP through AgentClient. It
 * checks class summaries with mean repository metrics, per-agent details, page links and the
 * missing-agent task. Responses are read as nested maps and lists and walked with at, and links
 * taken from one response are fetched with get to follow the navigation the API offers. The
 * missing-agent test changes the shared MonitorConfigurationProperties and restores them in a
 * finally block.
 */
package com.wellerix.cem.efm.monitor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.wellerix.cem.efm.EfmIntegrationTest;
import com.wellerix.cem.efm.model.AgentState;
import com.wellerix.cem.efm.monitor.core.MissingAgentMonitorTask;
import com.wellerix.cem.efm.monitor.core.MonitorConfigurationProperties;
import com.wellerix.cem.efm.service.agent.AgentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.californium.core.CoapServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

/**
 * The monitor's endpoints and the missing-agent check on agents' heartbeats.
 */
class MonitorTest extends EfmIntegrationTest {

    @Autowired
    private CoapServer coapServer;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private AgentService agentService;
    @Autowired
    private MonitorConfigurationProperties properties;
    @Autowired
    private MissingAgentMonitorTask missingAgentMonitorTask;

    /**
     * Random suffix that keeps this test's class and agent names unique in the shared store.
     */
    private final String id = UUID.randomUUID().toString();

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String uri) {
        // Links from responses are absolute URLs and are fetched as given; any other value is a
        // path under /efm/api/monitor/.
        return rest.getForObject(uri.startsWith("http") ? uri : "/efm/api/monitor/" + uri, Map.class);
    }

    @SuppressWarnings("unchecked")
    private static Object at(Object json, Object... path) {
        // Integer keys index a list and any other key looks up a map, so at(page, "elements", 0,
        // "name") reads the first element's name; a missing key yields null, and any further step
        // past it throws.
        for (Object key : path) {
            json = key instanceof Integer ? ((List<Object>) json).get((Integer) key) : ((Map<String, Object>) json).get(key);
        }
        return json;
    }

    @Test
    void monitorShowsClassesWithMeanMetricsAndAgentsWithTheirDevices() throws Exception {
        final String agentClass = "class-" + id;
        try (AgentClient agents = new AgentClient(coapServer)) {
            // Repository metrics are id:size:sizeMax:dataSize:dataSizeMax, so a1 reports flowfile
            // size 10 and dataSize 1000, and a2 reports size 21 and dataSize 3000.
            agents.heartbeat("a1-" + id, agentClass, "", "r:flowfile:10:100:1000:10000", "r:provenance:4:40:400:4000");
            agents.heartbeat("a2-" + id, agentClass, "", "r:flowfile:21:100:3000:10000", "r:extra:1:2:3:4");
        }

        final Map<String, Object> summary = get("summaries/" + agentClass);
        assertThat(at(summary, "agentClassMetrics", "agentCount")).isEqualTo(2);
        assertThat((String) at(summary, "links", "self", "href")).endsWith("/efm/api/monitor/summaries/" + agentClass);

        final Map<String, Object> detail = get((String) at(summary, "links", "details", "href"));
        assertThat(detail.get("name")).isEqualTo(agentClass);
        // Known repository ids get display names, while extra keeps its id as its name. Flowfile
        // averages to (10 + 21) / 2 = 15 after truncation and (1000 + 3000) / 2 = 2000, with
        // sizeMax 100 from both. Repositories that only one agent reports take that agent's
        // values.
        assertThat(at(detail, "detailMetrics", "repositoryDetails")).asList().extracting("id", "name").containsExactly(
                tuple("flowfile", "FlowFile"), tuple("provenance", "Provenance"), tuple("extra", "extra"));
        // means truncate; a repository one agent does not report is the mean of those that do
        assertThat(at(detail, "detailMetrics", "repositoryMetrics")).asList().extracting("id", "size", "dataSize", "sizeMax")
                .containsExactlyInAnyOrder(tuple("flowfile", 15, 2000, 100), tuple("provenance", 4, 400, 40), tuple("extra", 1, 3, 2));

        final Map<String, Object> agent = get("agents/a1-" + id);
        assertThat(agent.get("agentClass")).isEqualTo(agentClass);
        // The device id is the device-<agent> value that AgentClient sends in every heartbeat.
        assertThat(at(agent, "deviceInfo", "identifier")).isEqualTo("device-a1-" + id);
        // The agent view holds only that agent's own, unaveraged reports.
        assertThat(at(agent, "detailMetrics", "repositoryMetrics")).asList().extracting("id", "size")
                .containsExactly(tuple("flowfile", 10), tuple("provenance", 4));
        assertThat((String) at(agent, "links", "agentClass", "href")).endsWith("/efm/api/monitor/agent-classes/" + agentClass);

        // Each monitor path answers 404 for a name that was never reported, here the bare suffix.
        for (String unknown : Arrays.asList("summaries/", "agent-classes/", "agents/")) {
            assertThat(rest.getForEntity("/efm/api/monitor/" + unknown + id, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        }
    }

    @Test
    void summaryPagesLinkToEachOther() throws Exception {
        // Two fresh classes with one agent each guarantee at least two single-row pages.
        try (AgentClient agents = new AgentClient(coapServer)) {
            agents.heartbeat("a-" + id, "class-a-" + id, "");
            agents.heartbeat("b-" + id, "class-b-" + id, "");
        }
        final List<Object> all = new ArrayList<>();
        for (Object element : (List<?>) get("summaries").get("elements")) {
            all.add(at(element, "name"));
        }
        assertThat(all).contains("class-a-" + id, "class-b-" + id);

        // With one row per page, the page count equals the number of classes in the unpaged list,
        // and the first page has no prev link.
        Map<String, Object> page = get("summaries?rows=1");
        assertThat(at(page, "links", "prev")).isNull();
        assertThat(at(page, "page", "totalPages")).isEqualTo(all.size());
        final List<Object> paged = new ArrayList<>();
        // Follows next links to the end and collects one name per page, checking that each page's
        // prev link leads back to the same elements.
        while (true) {
            paged.add(at(page, "elements", 0, "name"));
            if (at(page, "links", "next") == null) {
                break;
            }
            final Map<String, Object> next = get((String) at(page, "links", "next", "href"));
            assertThat(get((String) at(next, "links", "prev", "href")).get("elements")).isEqualTo(page.get("elements"));
            page = next;
        }
        // Paging must visit the classes in the same order as the unpaged list.
        assertThat(paged).isEqualTo(all);
        // From the last page, first leads to a page holding the first class, and last leads back
        // to this page.
        assertThat(get((String) at(page, "links", "first", "href")).get("elements")).asList().extracting("name").containsExactly(all.get(0));
        assertThat(get((String) at(page, "links", "last", "href")).get("elements")).isEqualTo(page.get("elements"));
    }

    @Test
    void silentAgentsTurnMissingUntilTheyHeartbeatAgain() throws Exception {
        final String watched = "watched-" + id;
        final String unwatched = "unwatched-" + id;
        final String global = "global-" + id;
        try (AgentClient agents = new AgentClient(coapServer)) {
            for (String agentClass : Arrays.asList(watched, unwatched, global)) {
                agents.heartbeat(agentClass + "-agent", agentClass, "");
            }
            // The per-class overrides go in after the heartbeats: watched allows 1 ms, unwatched
            // gets zero, and global gets none.
            properties.getMaxHeartbeatIntervalForClass().put(watched, Duration.ofMillis(1));
            properties.getMaxHeartbeatIntervalForClass().put(unwatched, Duration.ZERO);
            // Sleeping 10 ms puts watched's last heartbeat past its 1 ms limit before the task
            // runs; the task is called directly instead of waiting for its schedule.
            Thread.sleep(10);
            missingAgentMonitorTask.run();

            // the class's own interval, a disabled check, the global 5 minutes
            assertThat(agentService.getAgent(watched + "-agent").get().getState()).isEqualTo(AgentState.MISSING);
            assertThat(agentService.getAgent(unwatched + "-agent").get().getState()).isEqualTo(AgentState.ONLINE);
            assertThat(agentService.getAgent(global + "-agent").get().getState()).isEqualTo(AgentState.ONLINE);
            final Map<String, Object> summary = get("summaries/" + watched);
            assertThat(summary.get("missingAgents")).isEqualTo(Arrays.asList(watched + "-agent"));
            assertThat(at(summary, "agentClassMetrics", "missingAgentCount")).isEqualTo(1);
            assertThat(get("agent-classes/" + watched).get("missingAgents")).isEqualTo(Arrays.asList(watched + "-agent"));

            // With the watched limit now zero, the summary counts no missing agent, and the task
            // is not run again.
            properties.getMaxHeartbeatIntervalForClass().put(watched, Duration.ZERO);
            assertThat(at(get("summaries/" + watched), "agentClassMetrics", "missingAgentCount")).isEqualTo(0);

            // A new heartbeat alone brings the agent back online and clears it from missingAgents.
            agents.heartbeat(watched + "-agent", watched, "");
            assertThat(agentService.getAgent(watched + "-agent").get().getState()).isEqualTo(AgentState.ONLINE);
            assertThat(get("summaries/" + watched).get("missingAgents")).isEqualTo(Arrays.asList());
        } finally {
            // The overrides live in a shared configuration bean, so they are removed even when an
            // assertion fails.
            properties.getMaxHeartbeatIntervalForClass().remove(watched);
            properties.getMaxHeartbeatIntervalForClass().remove(unwatched);
        }
    }
}
