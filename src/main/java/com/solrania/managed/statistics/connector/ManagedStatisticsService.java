/*
 * Defines the operations on managed table statistics, each keyed by a session and a table handle
 * and most of them given a map from column handles to column metadata: reading, computing for
 * chosen columns, storing supplied statistics, and dropping chosen columns or the whole table.
 */
package com.solrania.managed.statistics.connector;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;
import java.util.Set;

public interface ManagedStatisticsService
{
    TableStatistics get(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns);

    void compute(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, Set<ColumnHandle> columnsToCompute);

    void put(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, TableStatistics tableStatistics);

    void drop(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, Set<ColumnHandle> columnsToDrop);

    void drop(ConnectorSession session, ConnectorTableHandle tableHandle);
}
