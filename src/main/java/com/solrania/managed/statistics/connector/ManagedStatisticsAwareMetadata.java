/*
 * Wraps a connector's metadata so that table statistics come from the managed statistics service
 * and the collect and drop table procedures are handled here rather than by the connector.
 * getTableHandleForExecute turns such a procedure call into a ManagedStatisticsExecuteTableHandle
 * that holds the table name and the chosen columns. executeTableExecute later recognises that
 * handle and runs it through a procedure executor, which is built from this wrapper and the same
 * service. Every other call goes to the wrapped metadata through the forwarding base class.
 */
package com.solrania.managed.statistics.connector;

import com.google.common.collect.ImmutableMap;
import com.solrania.managed.statistics.procedures.CollectManagedStatisticsProcedureHandle;
import com.solrania.managed.statistics.procedures.CollectManagedStatisticsTableProcedure;
import com.solrania.managed.statistics.procedures.DropManagedStatisticsProcedureHandle;
import com.solrania.managed.statistics.procedures.DropManagedStatisticsTableProcedure;
import com.solrania.managed.statistics.procedures.ManagedStatisticsExecuteTableHandle;
import com.solrania.managed.statistics.procedures.ManagedStatisticsProcedureExecutor;
import com.solrania.presto.plugin.toolkit.ForwardingConnectorMetadata;

import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ConnectorAccessControl;
import io.trino.spi.connector.ConnectorMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableExecuteHandle;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.connector.RetryMode;
import io.trino.spi.connector.SchemaTableName;
import io.trino.spi.statistics.TableStatistics;

import java.util.Map;
import java.util.Optional;

import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static com.solrania.managed.statistics.procedures.CollectManagedStatisticsTableProcedure.getColumnsToCollect;
import static com.solrania.managed.statistics.procedures.DropManagedStatisticsTableProcedure.getColumnsToDrop;
import static java.util.Objects.requireNonNull;
import static java.util.function.Function.identity;

public class ManagedStatisticsAwareMetadata
        extends ForwardingConnectorMetadata
{
    private final ConnectorMetadata delegate;
    private final ManagedStatisticsService managedStatisticsService;
    private final ManagedStatisticsProcedureExecutor managedStatisticsProcedureExecutor;
    /**
     * When false, the collect procedure is not intercepted and goes to the wrapped metadata; drop
     * is intercepted either way.
     */
    private final boolean supportsStatisticsCollection;

    public ManagedStatisticsAwareMetadata(ConnectorMetadata delegate, ManagedStatisticsService managedStatisticsService, boolean supportsStatisticsCollection)
    {
        this.delegate = requireNonNull(delegate, "delegate is null");
        this.managedStatisticsService = requireNonNull(managedStatisticsService, "managedStatisticsService is null");
        // The executor is handed this wrapper rather than the raw delegate, together with the same
        // service instance used for reads.
        this.managedStatisticsProcedureExecutor = new ManagedStatisticsProcedureExecutor(this, managedStatisticsService);
        this.supportsStatisticsCollection = supportsStatisticsCollection;
    }

    @Override
    protected ConnectorMetadata delegate()
    {
        return delegate;
    }

    @Override
    public Optional<ConnectorTableExecuteHandle> getTableHandleForExecute(ConnectorSession session, ConnectorAccessControl accessControl, ConnectorTableHandle tableHandle, String procedureName, Map<String, Object> executeProperties, RetryMode retryMode)
    {
        // The table name is looked up before the switch, so even procedures that are passed
        // through cost one getTableSchema call.
        SchemaTableName schemaTableName = delegate().getTableSchema(session, tableHandle).getTable();
        return switch (procedureName) {
            case CollectManagedStatisticsTableProcedure.NAME -> {
                // Collection needs both the matching procedure name and the flag; the handle
                // records the columns parsed from the execute properties.
                if (supportsStatisticsCollection) {
                    yield Optional.of(new ManagedStatisticsExecuteTableHandle(
                            schemaTableName,
                            new CollectManagedStatisticsProcedureHandle(getColumnsToCollect(executeProperties))));
                }
                // With managed collection off, the connector answers the collect procedure itself,
                // just like any unknown procedure.
                yield delegate().getTableHandleForExecute(session, accessControl, tableHandle, procedureName, executeProperties, retryMode);
            }
            // Drop is always handled here, whatever supportsStatisticsCollection is.
            case DropManagedStatisticsTableProcedure.NAME -> Optional.of(new ManagedStatisticsExecuteTableHandle(
                    schemaTableName,
                    new DropManagedStatisticsProcedureHandle(getColumnsToDrop(executeProperties))));
            default -> delegate().getTableHandleForExecute(session, accessControl, tableHandle, procedureName, executeProperties, retryMode);
        };
    }

    @Override
    public Map<String, Long> executeTableExecute(ConnectorSession session, ConnectorTableExecuteHandle tableExecuteHandle)
    {
        // Only handles created by getTableHandleForExecute above run here; any other execute
        // handle goes to the wrapped metadata.
        if (tableExecuteHandle instanceof ManagedStatisticsExecuteTableHandle managedStatisticsExecuteTableHandle) {
            managedStatisticsProcedureExecutor.execute(session, managedStatisticsExecuteTableHandle);
            // Managed procedures report no metrics, so an empty map is returned after execution.
            return ImmutableMap.of();
        }

        return delegate().executeTableExecute(session, tableExecuteHandle);
    }

    @Override
    public TableStatistics getTableStatistics(ConnectorSession session, ConnectorTableHandle tableHandle)
    {
        // Builds the column map from every handle the delegate lists for the table, so statistics
        // are requested for all columns.
        return managedStatisticsService.get(session, tableHandle, asColumnMetadataMap(session, tableHandle, delegate().getColumnHandles(session, tableHandle)));
    }

    /**
     * Maps each handle among the values of handles to its metadata from the delegate, with one
     * getColumnMetadata call per column, and drops the names. For example {a=h1, b=h2} becomes
     * {h1=metadata of h1, h2=metadata of h2}; if two names share one handle, toImmutableMap throws
     * IllegalArgumentException for the duplicate key.
     */
    public Map<ColumnHandle, ColumnMetadata> asColumnMetadataMap(ConnectorSession session, ConnectorTableHandle tableHandle, Map<String, ColumnHandle> handles)
    {
        return handles.values().stream()
                .collect(toImmutableMap(
                        identity(),
                        columnHandle -> delegate().getColumnMetadata(session, tableHandle, columnHandle)));
    }
}
