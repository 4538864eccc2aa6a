/*
 * Holds the connector switch that turns managed statistics on, read from
 * managed-statistics.enabled and false unless set. Also derives, from a full server configuration,
 * the small set of server properties used for managed statistics.
 */
package com.solrania.managed.statistics.connector;

import com.google.common.collect.ImmutableMap;

import io.airlift.configuration.Config;
import io.airlift.configuration.ConfigDescription;

import java.util.Map;

import static com.google.common.collect.Maps.filterKeys;
import static java.util.Optional.ofNullable;

public class ManagedStatisticsConnectorConfig
{
    private boolean enabled;

    public boolean isEnabled()
    {
        return enabled;
    }

    @Config("managed-statistics.enabled")
    @ConfigDescription("Enables managed statistics collection")
    public ManagedStatisticsConnectorConfig setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        return this;
    }

    /**
     * Copies every internal-communication.* entry, plus the HTTPS flag when it is present, and
     * then adds the given node id; for example {internal-communication.https.required=true,
     * http-server.http.port=8080} with node n1 gives {internal-communication.https.required=true,
     * node.id=n1}. No copied key can equal node.id, so buildOrThrow does not hit a duplicate.
     */
    public static Map<String, String> withServerPropertiesForManagedStatistics(Map<String, String> serverProperties, String nodeId)
    {
        ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
        filterKeys(serverProperties, k -> k.startsWith("internal-communication.")).forEach(result::put);
        ofNullable(serverProperties.get("http-server.https.enabled"))
                .ifPresent(v -> result.put("http-server.https.enabled", v));
        result.put("node.id", nodeId);
        return result.buildOrThrow();
    }
}
