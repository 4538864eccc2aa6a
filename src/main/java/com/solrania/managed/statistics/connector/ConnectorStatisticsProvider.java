/*
 * Computes table statistics directly from the connector for a table handle, limited to the given
 * analyzed columns; the managed service uses it to compute fresh statistics, and the fallback
 * wrapper uses it on a miss.
 */
package com.solrania.managed.statistics.connector;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;

@FunctionalInterface
public interface ConnectorStatisticsProvider
{
    TableStatistics get(ConnectorSession connectorSession, ConnectorTableHandle connectorTableHandle, Map<ColumnHandle, ColumnMetadata> analyzedColumns);
}
