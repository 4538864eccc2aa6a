/*
 * Tests ManagedStatisticsConnectorConfig with Airlift's configuration assertions: enabled defaults
 * to false and is set by managed-statistics.enabled. withServerPropertiesForManagedStatistics
 * keeps the shared secret and the HTTPS flag, drops the plain HTTP port and node.environment, and
 * adds node.id from its second argument.
 */
package com.solrania.managed.statistics.connector;

import com.google.common.collect.ImmutableMap;
import org.junit.jupiter.api.Test;

import static com.solrania.managed.statistics.connector.ManagedStatisticsConnectorConfig.withServerPropertiesForManagedStatistics;
import static io.airlift.configuration.testing.ConfigAssertions.assertFullMapping;
import static io.airlift.configuration.testing.ConfigAssertions.assertRecordedDefaults;
import static io.airlift.configuration.testing.ConfigAssertions.recordDefaults;
import static org.assertj.core.api.Assertions.assertThat;

final class TestManagedStatisticsConnectorConfig
{
    @Test
    void defaults()
    {
        // assertRecordedDefaults also fails when a config setter is added without recording its
        // default here.
        assertRecordedDefaults(recordDefaults(ManagedStatisticsConnectorConfig.class)
                .setEnabled(false));
    }

    @Test
    void explicitPropertyMappings()
    {
        // assertFullMapping needs every property listed with a value other than its default, hence
        // true.
        assertFullMapping(
                ImmutableMap.of("managed-statistics.enabled", "true"),
                new ManagedStatisticsConnectorConfig().setEnabled(true));
    }

    @Test
    void serverPropertiesKeepInternalCommunicationAndHttpsAndAddTheNodeId()
    {
        // Port 8080 and node.environment are absent from the expected map, and node-1 comes from
        // the second argument.
        assertThat(withServerPropertiesForManagedStatistics(
                ImmutableMap.of(
                        "internal-communication.shared-secret", "secret",
                        "http-server.https.enabled", "true",
                        "http-server.http.port", "8080",
                        "node.environment", "test"),
                "node-1"))
                .isEqualTo(ImmutableMap.of(
                        "internal-communication.shared-secret", "secret",
                        "http-server.https.enabled", "true",
                        "node.id", "node-1"));
    }
}
