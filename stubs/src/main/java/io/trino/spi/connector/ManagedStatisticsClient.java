/*
 * Stand-in for the engine's managed statistics SPI type, which the open trino-spi jar does not
 * hold: only the members this library calls. The engine hands an implementation to the connector.
 */
package io.trino.spi.connector;

import io.trino.spi.statistics.TableStatistics;

import java.util.Map;
import java.util.Optional;

public interface ManagedStatisticsClient
{
    Optional<TableStatistics> get(CatalogSchemaTableName table, Map<ColumnHandle, ColumnMetadata> columns);

    void upsert(CatalogSchemaTableName table, TableStatistics statistics, Map<ColumnHandle, ColumnMetadata> columns);

    void drop(CatalogSchemaTableName table, String columnName);

    void drop(CatalogSchemaTableName table);
}
