/*
 * Runs one statistics procedure against one table. It first resolves the table and maps every
 * column handle to its metadata, then dispatches on the concrete procedure handle. A collect
 * request calls the service's compute with the full column map and the chosen handles. A drop
 * request calls either a column-level or a whole-table drop. Named columns become handles through
 * filterColumnHandles, which checks them against that same map.
 */
package com.solrania.managed.statistics.procedures;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.solrania.managed.statistics.connector.ManagedStatisticsService;

import io.trino.spi.StandardErrorCode;
import io.trino.spi.TrinoException;
import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class ManagedStatisticsProcedureExecutor
{
    private final ConnectorMetadata metadata;
    private final ManagedStatisticsService managedStatisticsService;

    public ManagedStatisticsProcedureExecutor(ConnectorMetadata metadata, ManagedStatisticsService managedStatisticsService)
    {
        this.metadata = Objects.requireNonNull(metadata, "metadata is null");
        this.managedStatisticsService = Objects.requireNonNull(managedStatisticsService, "managedStatisticsService is null");
    }

    public void execute(ConnectorSession session, ManagedStatisticsExecuteTableHandle executeTableHandle)
    {
        // A null handle means the table was not found, and it is reported as a plain
        // IllegalArgumentException rather than a TrinoException.
        ConnectorTableHandle tableHandle = metadata.getTableHandle(session, executeTableHandle.schemaTableName(), Optional.empty(), Optional.empty());
        if (tableHandle == null) {
            throw new IllegalArgumentException("Unknown table '" + executeTableHandle.schemaTableName() + "'");
        }

        // The keys are the handle values returned by getColumnHandles, so toImmutableMap would
        // throw if two names shared one handle.
        Map<ColumnHandle, ColumnMetadata> columns = metadata.getColumnHandles(session, tableHandle).entrySet().stream()
                .collect(ImmutableMap.toImmutableMap(Map.Entry::getValue, entry -> metadata.getColumnMetadata(session, tableHandle, entry.getValue())));

        // The handle type is sealed with two subclasses, so this pattern switch is exhaustive, and
        // any added subclass needs a case here to compile.
        switch (executeTableHandle.procedureHandle()) {
            case CollectManagedStatisticsProcedureHandle procedureHandle -> {
                // With no columns argument, every handle in the map is computed.
                Set<ColumnHandle> columnsToCompute = procedureHandle.getColumns()
                        .map(requiredColumns -> filterColumnHandles(columns, requiredColumns))
                        .orElseGet(columns::keySet);

                managedStatisticsService.compute(session, tableHandle, columns, columnsToCompute);
            }
            case DropManagedStatisticsProcedureHandle procedureHandle -> {
                // With no columns argument, the whole-table drop overload is used instead of a
                // list of every column.
                procedureHandle.getColumns()
                        .map(requiredColumns -> filterColumnHandles(columns, requiredColumns))
                        .ifPresentOrElse(
                                columnsToDrop -> managedStatisticsService.drop(session, tableHandle, columns, columnsToDrop),
                                () -> managedStatisticsService.drop(session, tableHandle));
            }
        }
    }

    /**
     * Names match exactly and with case sensitivity. For a table with columns a and b, {a, x}
     * fails with "Table does not contain columns: x", and {b} returns only b's handle.
     */
    private static Set<ColumnHandle> filterColumnHandles(Map<ColumnHandle, ColumnMetadata> columns, Set<String> requiredColumns)
    {
        Set<String> existingColumns = columns.values().stream()
                .map(ColumnMetadata::getName)
                .collect(ImmutableSet.toImmutableSet());

        if (requiredColumns.isEmpty()) {
            throw new TrinoException(StandardErrorCode.INVALID_PARAMETER_USAGE, "Columns list parameter cannot be empty when specified");
        }

        if (!existingColumns.containsAll(requiredColumns)) {
            throw new TrinoException(StandardErrorCode.COLUMN_NOT_FOUND, "Table does not contain columns: " + String.join(", ", Sets.difference(requiredColumns, existingColumns)));
        }

        return columns.keySet().stream()
                .filter(handle -> requiredColumns.contains(columns.get(handle).getName()))
                .collect(ImmutableSet.toImmutableSet());
    }
}
