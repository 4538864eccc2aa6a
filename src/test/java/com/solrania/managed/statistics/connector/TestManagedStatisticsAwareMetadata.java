/*
 * Runs ManagedStatisticsAwareMetadata over the example connector, driving the collect and drop
 * table procedures through getTableHandleForExecute and executeTableExecute and reading the result
 * back with getTableStatistics. JUnit builds a new test instance per test, so each test gets its
 * own example metadata, its own service with a new in-memory store and a wrapper with collection
 * on; nothing stored leaks between tests. Further tests cover a service with a computing fallback,
 * a direct put, checks on the columns list, a wrapper with collection off, and JSON round trips of
 * execute handles.
 */
package com.solrania.managed.statistics.connector;

import com.google.common.collect.ImmutableMap;
import com.solrania.managed.statistics.example.ManagedStatisticsExample.ExampleColumnHandle;
import com.solrania.managed.statistics.example.ManagedStatisticsExample.ExampleMetadata;
import com.solrania.managed.statistics.example.ManagedStatisticsExample.ExampleStatisticsProvider;
import com.solrania.managed.statistics.procedures.CollectManagedStatisticsTableProcedure;
import com.solrania.managed.statistics.procedures.DropManagedStatisticsTableProcedure;
import com.solrania.managed.statistics.procedures.ManagedStatisticsExecuteTableHandle;

import io.airlift.json.JsonCodec;
import io.trino.spi.StandardErrorCode;
import io.trino.spi.TrinoException;
import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ConnectorMetadata;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.connector.RetryMode;
import io.trino.spi.connector.TableProcedureMetadata;
import io.trino.spi.statistics.ColumnStatistics;
import io.trino.spi.statistics.Estimate;
import io.trino.spi.statistics.TableStatistics;
import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import static com.solrania.managed.statistics.example.ManagedStatisticsExample.SESSION;
import static com.solrania.managed.statistics.example.ManagedStatisticsExample.TABLE;
import static com.solrania.managed.statistics.example.ManagedStatisticsExample.columnsProperty;
import static com.solrania.managed.statistics.example.ManagedStatisticsExample.createService;
import static com.solrania.managed.statistics.example.ManagedStatisticsExample.execute;
import static io.airlift.json.JsonCodec.jsonCodec;
import static io.trino.spi.StandardErrorCode.COLUMN_NOT_FOUND;
import static io.trino.spi.StandardErrorCode.INVALID_ANALYZE_PROPERTY;
import static io.trino.spi.StandardErrorCode.INVALID_PARAMETER_USAGE;
import static io.trino.spi.StandardErrorCode.NOT_SUPPORTED;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

final class TestManagedStatisticsAwareMetadata
{
    private static final CollectManagedStatisticsTableProcedure COLLECT = new CollectManagedStatisticsTableProcedure();
    private static final DropManagedStatisticsTableProcedure DROP = new DropManagedStatisticsTableProcedure();

    private final ExampleMetadata connectorMetadata = new ExampleMetadata();
    private final ManagedStatisticsService service = createService(connectorMetadata);
    /**
     * The last argument turns collection on; a wrapper built with false is tested further down.
     */
    private final ConnectorMetadata metadata = new ManagedStatisticsAwareMetadata(connectorMetadata, service, true);
    /**
     * The handle comes from the example metadata itself, and the same handle is passed to every
     * wrapper call below.
     */
    private final ConnectorTableHandle table = connectorMetadata.getTableHandle(SESSION, TABLE, Optional.empty(), Optional.empty());

    @Test
    void collectStoresStatisticsForTheGivenColumnsOrForAll()
    {
        // Collecting only price leaves price as the single column with statistics.
        execute(metadata, table, COLLECT, columnsProperty(COLLECT, List.of("price")));
        assertThat(columnNames(metadata.getTableStatistics(SESSION, table))).containsExactly("price");

        // An empty property map means no columns list, so every column is collected; the row count
        // of 4 is the number of example rows.
        execute(metadata, table, COLLECT, ImmutableMap.of());
        TableStatistics statistics = metadata.getTableStatistics(SESSION, table);
        assertThat(statistics.getRowCount()).isEqualTo(Estimate.of(4));
        // Any order, because the order of keys in the statistics map is not relied on.
        assertThat(columnNames(statistics)).containsExactlyInAnyOrder("id", "customer", "price", "ordered");
    }

    @Test
    void dropRemovesTheGivenColumnsOrTheWholeTable()
    {
        execute(metadata, table, COLLECT, ImmutableMap.of());
        // Dropping id and price leaves the statistics of the other two columns in place.
        execute(metadata, table, DROP, columnsProperty(DROP, List.of("id", "price")));
        assertThat(columnNames(metadata.getTableStatistics(SESSION, table))).containsExactlyInAnyOrder("customer", "ordered");

        // With no columns list, the drop removes the table's whole entry, so the read gives
        // exactly TableStatistics.empty().
        execute(metadata, table, DROP, ImmutableMap.of());
        assertThat(metadata.getTableStatistics(SESSION, table)).isEqualTo(TableStatistics.empty());
    }

    @Test
    void statisticsAreEmptyWhenNothingIsStored()
    {
        // The default service is built with the example provider, yet a read before any collect
        // still gives empty statistics, so that provider does not fill a miss.
        assertThat(metadata.getTableStatistics(SESSION, table)).isEqualTo(TableStatistics.empty());
    }

    @Test
    void fallbackServesStoredStatisticsAndComputesOnAMiss()
    {
        ConnectorMetadata withFallback = new ManagedStatisticsAwareMetadata(connectorMetadata, new ManagedStatisticsServiceWithFallback(service, new ExampleStatisticsProvider()), true);
        // Nothing is stored yet, so the fallback computes statistics for all four columns through
        // the example provider.
        assertThat(columnNames(withFallback.getTableStatistics(SESSION, table))).containsExactlyInAnyOrder("id", "customer", "price", "ordered");

        // Once id is stored, the stored entry is served as it is, covering id only; the fallback
        // does not add the other three columns.
        execute(withFallback, table, COLLECT, columnsProperty(COLLECT, List.of("id")));
        assertThat(columnNames(withFallback.getTableStatistics(SESSION, table))).containsExactly("id");

        // A second service with its own empty store forces a miss, so the read reaches the failing
        // provider and its UnsupportedOperationException reaches the caller.
        ConnectorMetadata failing = new ManagedStatisticsAwareMetadata(connectorMetadata, new ManagedStatisticsServiceWithFallback(createService(connectorMetadata), new FailingStatisticsProvider()), true);
        assertThatThrownBy(() -> failing.getTableStatistics(SESSION, table)).isInstanceOf(UnsupportedOperationException.class);
    }

    @Test
    void putStoresTheGivenStatistics()
    {
        ColumnHandle price = connectorMetadata.getColumnHandles(SESSION, table).get("price");
        TableStatistics statistics = TableStatistics.builder()
                .setRowCount(Estimate.of(10))
                .setColumnStatistics(price, ColumnStatistics.builder().setNullsFraction(Estimate.of(0.5)).build())
                .build();
        // put bypasses the procedures; the read must return exactly these statistics, row count 10
        // and nulls fraction 0.5 included.
        service.put(SESSION, table, ImmutableMap.of(price, connectorMetadata.getColumnMetadata(SESSION, table, price)), statistics);

        assertThat(metadata.getTableStatistics(SESSION, table)).isEqualTo(statistics);
    }

    @Test
    void columnListsAreChecked()
    {
        // Both procedures apply the same checks to their columns list.
        for (TableProcedureMetadata procedure : List.of(COLLECT, DROP)) {
            assertTrinoError(() -> execute(metadata, table, procedure, columnsProperty(procedure, List.of())), INVALID_PARAMETER_USAGE, "Columns list parameter cannot be empty when specified");
            // Only the unknown names are reported, in the order given; the known id does not
            // appear in the message.
            assertTrinoError(() -> execute(metadata, table, procedure, columnsProperty(procedure, List.of("id", "nope", "other"))), COLUMN_NOT_FOUND, "Table does not contain columns: nope, other");
            // A null name is rejected while the property is decoded, before any handle is
            // requested.
            assertTrinoError(() -> columnsProperty(procedure, Arrays.asList("id", null)), INVALID_ANALYZE_PROPERTY, "Invalid null value in analyze columns property");
        }
    }

    @Test
    void collectIsLeftToTheDelegateWhenCollectionIsOffWhileDropIsHandled()
    {
        ConnectorMetadata collectionOff = new ManagedStatisticsAwareMetadata(connectorMetadata, service, false);
        // With collection off the wrapper does not handle collect, so the call reaches the
        // ConnectorMetadata default, which rejects table procedures.
        assertTrinoError(() -> execute(collectionOff, table, COLLECT, ImmutableMap.of()), NOT_SUPPORTED, "This connector does not support table procedures");

        execute(metadata, table, COLLECT, ImmutableMap.of());
        // Drop is still handled with collection off: statistics collected through the enabled
        // wrapper, which shares the same service, are removed through the disabled one.
        execute(collectionOff, table, DROP, ImmutableMap.of());
        assertThat(metadata.getTableStatistics(SESSION, table)).isEqualTo(TableStatistics.empty());
    }

    @Test
    void executeHandlesReadBackEqualFromJson()
    {
        JsonCodec<ManagedStatisticsExecuteTableHandle> codec = jsonCodec(ManagedStatisticsExecuteTableHandle.class);
        Map<TableProcedureMetadata, Map<String, Object>> procedures = ImmutableMap.of(COLLECT, columnsProperty(COLLECT, List.of("id", "price")), DROP, ImmutableMap.of());
        procedures.forEach((procedure, properties) -> {
            // The access control argument is null; this call succeeds without it.
            ManagedStatisticsExecuteTableHandle handle = (ManagedStatisticsExecuteTableHandle) metadata
                    .getTableHandleForExecute(SESSION, null, table, procedure.getName(), properties, RetryMode.NO_RETRIES)
                    .orElseThrow();
            // Each handle must read back equal field by field with the same runtime types, for a
            // handle with a columns list as well as a handle without one.
            assertThat(codec.fromJson(codec.toJson(handle))).usingRecursiveComparison().withStrictTypeChecking().isEqualTo(handle);
        });
    }

    /**
     * Names of the columns that have statistics, in the map's iteration order; any key that is not
     * an ExampleColumnHandle would throw ClassCastException.
     */
    private static List<String> columnNames(TableStatistics statistics)
    {
        return statistics.getColumnStatistics().keySet().stream()
                .map(handle -> ((ExampleColumnHandle) handle).name())
                .toList();
    }

    /**
     * Both the error code and the exact message must match, so any change in the wording of a
     * message fails these tests.
     */
    private static void assertTrinoError(ThrowingCallable call, StandardErrorCode errorCode, String message)
    {
        assertThatThrownBy(call)
                .isInstanceOfSatisfying(TrinoException.class, e -> assertThat(e.getErrorCode()).isEqualTo(errorCode.toErrorCode()))
                .hasMessage(message);
    }
}
