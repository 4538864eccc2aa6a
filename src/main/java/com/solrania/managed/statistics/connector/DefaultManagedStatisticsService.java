/*
 * Stores and serves table statistics through a ManagedStatisticsClient, keyed by the
 * catalog-qualified name that the name provider resolves anew for every operation. A read with no
 * stored entry gives empty statistics. compute asks the connector provider for statistics on the
 * chosen columns and upserts them, and put upserts statistics supplied by the caller. drop removes
 * either single columns by name or the whole table.
 */
package com.solrania.managed.statistics.connector;

import com.solrania.managed.statistics.CatalogSchemaTableNameProvider;

import io.trino.spi.connector.CatalogSchemaTableName;
import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.connector.ManagedStatisticsClient;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;
import java.util.Set;

import static com.google.common.collect.Maps.filterKeys;
import static java.util.Objects.requireNonNull;

public final class DefaultManagedStatisticsService
        implements ManagedStatisticsService
{
    private final CatalogSchemaTableNameProvider tableNameProvider;
    private final ManagedStatisticsClient client;
    private final ConnectorStatisticsProvider connectorStatisticsProvider;

    public DefaultManagedStatisticsService(
            CatalogSchemaTableNameProvider tableNameProvider,
            ManagedStatisticsClient client,
            ConnectorStatisticsProvider connectorStatisticsProvider)
    {
        this.tableNameProvider = requireNonNull(tableNameProvider, "tableNameProvider is null");
        this.client = requireNonNull(client, "client is null");
        this.connectorStatisticsProvider = requireNonNull(connectorStatisticsProvider, "connectorStatisticsProvider is null");
    }

    @Override
    public TableStatistics get(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns)
    {
        // A missing entry yields TableStatistics.empty() rather than an error, which is the signal
        // a fallback wrapper uses to detect a miss.
        CatalogSchemaTableName table = tableNameProvider.get(session, tableHandle);
        return client.get(table, columns)
                .orElseGet(TableStatistics::empty);
    }

    @Override
    public void compute(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, Set<ColumnHandle> columnsToCompute)
    {
        CatalogSchemaTableName table = tableNameProvider.get(session, tableHandle);
        // Only entries whose handles are in columnsToCompute reach the provider; handles in that
        // set but absent from columns are simply not in the filtered view.
        TableStatistics computedStatistics = connectorStatisticsProvider.get(session, tableHandle, filterKeys(columns, columnsToCompute::contains));

        // The full columns map, not the filtered one, is passed to the client alongside the
        // computed statistics.
        client.upsert(table, computedStatistics, columns);
    }

    @Override
    public void put(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, TableStatistics tableStatistics)
    {
        CatalogSchemaTableName table = tableNameProvider.get(session, tableHandle);
        client.upsert(table, tableStatistics, columns);
    }

    @Override
    public void drop(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> columns, Set<ColumnHandle> columnsToDrop)
    {
        // Each handle must be a key in columns, because its metadata supplies the column name
        // given to the client; the table name is resolved once per column, and an empty set makes
        // no calls at all.
        columnsToDrop.forEach(columnHandle -> {
            CatalogSchemaTableName name = tableNameProvider.get(session, tableHandle);
            client.drop(name, columns.get(columnHandle).getName());
        });
    }

    @Override
    public void drop(ConnectorSession session, ConnectorTableHandle tableHandle)
    {
        // Drops the table entry by name alone, without any column list.
        client.drop(tableNameProvider.get(session, tableHandle));
    }
}
