/*
 * Stand-in for the engine's managed statistics store: keeps statistics in memory, per table, each
 * column's under its column name.
 */
package com.solrania.managed.statistics.stubs;

import com.google.common.collect.ImmutableMap;

import io.trino.spi.connector.CatalogSchemaTableName;
import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ManagedStatisticsClient;
import io.trino.spi.statistics.ColumnStatistics;
import io.trino.spi.statistics.Estimate;
import io.trino.spi.statistics.TableStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static com.google.common.collect.Maps.filterKeys;

public class InMemoryManagedStatisticsClient
        implements ManagedStatisticsClient
{
    private final Map<CatalogSchemaTableName, StoredStatistics> tables = new ConcurrentHashMap<>();

    @Override
    public Optional<TableStatistics> get(CatalogSchemaTableName table, Map<ColumnHandle, ColumnMetadata> columns)
    {
        return Optional.ofNullable(tables.get(table))
                .map(stored -> new TableStatistics(stored.rowCount(), columns.entrySet().stream()
                        .filter(entry -> stored.columnStatistics().containsKey(entry.getValue().getName()))
                        .collect(toImmutableMap(Map.Entry::getKey, entry -> stored.columnStatistics().get(entry.getValue().getName())))));
    }

    @Override
    public void upsert(CatalogSchemaTableName table, TableStatistics statistics, Map<ColumnHandle, ColumnMetadata> columns)
    {
        tables.compute(table, (name, stored) -> {
            Map<String, ColumnStatistics> columnStatistics = new HashMap<>(stored == null ? ImmutableMap.of() : stored.columnStatistics());
            statistics.getColumnStatistics().forEach((handle, value) -> columnStatistics.put(columns.get(handle).getName(), value));
            return new StoredStatistics(statistics.getRowCount(), ImmutableMap.copyOf(columnStatistics));
        });
    }

    @Override
    public void drop(CatalogSchemaTableName table, String columnName)
    {
        tables.computeIfPresent(table, (name, stored) ->
                new StoredStatistics(stored.rowCount(), ImmutableMap.copyOf(filterKeys(stored.columnStatistics(), key -> !key.equals(columnName)))));
    }

    @Override
    public void drop(CatalogSchemaTableName table)
    {
        tables.remove(table);
    }

    private record StoredStatistics(Estimate rowCount, Map<String, ColumnStatistics> columnStatistics) {}
}
