/*
 * Sets up a fixed four-row orders table and wraps its metadata in ManagedStatisticsAwareMetadata,
 * backed by the default service over an in-memory store. The procedures run as the engine would
 * run them: the columns property is decoded by the procedure's own property, an execute handle is
 * requested, and that handle is executed. Tests reuse createService, columnsProperty, execute,
 * SESSION and TABLE. main follows the same path from the command line and prints the statistics
 * before and after each step. ExampleStatisticsProvider computes statistics from the rows
 * themselves, so collected values are exact.
 */
package com.solrania.managed.statistics.example;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.solrania.managed.statistics.DefaultCatalogSchemaTableNameProvider;
import com.solrania.managed.statistics.connector.ConnectorStatisticsProvider;
import com.solrania.managed.statistics.connector.DefaultManagedStatisticsService;
import com.solrania.managed.statistics.connector.ManagedStatisticsAwareMetadata;
import com.solrania.managed.statistics.connector.ManagedStatisticsConnectorConfig;
import com.solrania.managed.statistics.connector.ManagedStatisticsService;
import com.solrania.managed.statistics.procedures.CollectManagedStatisticsTableProcedure;
import com.solrania.managed.statistics.procedures.DropManagedStatisticsTableProcedure;
import com.solrania.managed.statistics.stubs.InMemoryManagedStatisticsClient;
import com.solrania.managed.statistics.stubs.PlainConnectorSession;

import io.airlift.configuration.ConfigurationFactory;
import io.trino.spi.TrinoException;
import io.trino.spi.catalog.CatalogName;
import io.trino.spi.connector.ColumnHandle;
import io.trino.spi.connector.ColumnMetadata;
import io.trino.spi.connector.ColumnSchema;
import io.trino.spi.connector.ConnectorMetadata;
import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.connector.ConnectorTableHandle;
import io.trino.spi.connector.ConnectorTableSchema;
import io.trino.spi.connector.ConnectorTableVersion;
import io.trino.spi.connector.RetryMode;
import io.trino.spi.connector.SchemaTableName;
import io.trino.spi.connector.TableProcedureMetadata;
import io.trino.spi.session.PropertyMetadata;
import io.trino.spi.statistics.ColumnStatistics;
import io.trino.spi.statistics.DoubleRange;
import io.trino.spi.statistics.Estimate;
import io.trino.spi.statistics.TableStatistics;
import io.trino.spi.type.Type;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static com.google.common.collect.Iterables.getOnlyElement;
import static com.solrania.managed.statistics.CollectedStatisticsType.DATA_SIZE;
import static com.solrania.managed.statistics.CollectedStatisticsType.DISTINCT_VALUES;
import static com.solrania.managed.statistics.CollectedStatisticsType.NULLS_FRACTION;
import static com.solrania.managed.statistics.CollectedStatisticsType.RANGE;
import static io.trino.spi.type.BigintType.BIGINT;
import static io.trino.spi.type.DateType.DATE;
import static io.trino.spi.type.DoubleType.DOUBLE;
import static io.trino.spi.type.VarcharType.VARCHAR;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Plays a connector that keeps one small table in memory and wraps its metadata for managed
 * statistics, and the engine's part of collecting, reading and dropping them.
 */
public final class ManagedStatisticsExample
{
    /**
     * The only table the example metadata knows; getTableHandle gives null for any other name.
     */
    public static final SchemaTableName TABLE = new SchemaTableName("sales", "orders");
    public static final ConnectorSession SESSION = new PlainConnectorSession("example_query", "example_user");

    /**
     * Each index must match the position of that column's value in every row of ROWS, because the
     * provider reads values by index.
     */
    private static final List<ExampleColumnHandle> COLUMNS = ImmutableList.of(
            new ExampleColumnHandle(0, "id", BIGINT),
            new ExampleColumnHandle(1, "customer", VARCHAR),
            new ExampleColumnHandle(2, "price", DOUBLE),
            new ExampleColumnHandle(3, "ordered", DATE));
    // Rows in the engine's native representation: a date is its epoch day.
    private static final List<List<Object>> ROWS = ImmutableList.of(
            Arrays.asList(1L, "alice", 12.5, LocalDate.of(2026, 1, 5).toEpochDay()),
            Arrays.asList(2L, "bob", 7.0, LocalDate.of(2026, 1, 5).toEpochDay()),
            Arrays.asList(3L, "alice", null, LocalDate.of(2026, 2, 1).toEpochDay()),
            Arrays.asList(4L, null, 30.25, LocalDate.of(2026, 3, 9).toEpochDay()));

    private ManagedStatisticsExample() {}

    public static void main(String[] args)
    {
        // Built through Airlift's ConfigurationFactory from a property map, as the connector reads
        // its config, so isEnabled() returns true.
        ManagedStatisticsConnectorConfig config = new ConfigurationFactory(ImmutableMap.of("managed-statistics.enabled", "true"))
                .build(ManagedStatisticsConnectorConfig.class);
        ExampleMetadata connectorMetadata = new ExampleMetadata();
        ConnectorMetadata metadata = new ManagedStatisticsAwareMetadata(connectorMetadata, createService(connectorMetadata), config.isEnabled());
        ConnectorTableHandle table = connectorMetadata.getTableHandle(SESSION, TABLE, Optional.empty(), Optional.empty());
        // The arguments are column names; with none, collect gets no columns list and covers every
        // column.
        List<String> columns = ImmutableList.copyOf(args);

        System.out.println("Stored statistics: " + metadata.getTableStatistics(SESSION, table));
        try {
            CollectManagedStatisticsTableProcedure collect = new CollectManagedStatisticsTableProcedure();
            execute(metadata, table, collect, columns.isEmpty() ? ImmutableMap.of() : columnsProperty(collect, columns));
        }
        catch (TrinoException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("After " + CollectManagedStatisticsTableProcedure.NAME + " " + columns + ": " + metadata.getTableStatistics(SESSION, table));

        DropManagedStatisticsTableProcedure drop = new DropManagedStatisticsTableProcedure();
        // Drops the first named column, or id when no name was given, so one column disappears
        // before the whole table is dropped.
        List<String> dropped = ImmutableList.of(columns.isEmpty() ? COLUMNS.getFirst().name() : columns.getFirst());
        execute(metadata, table, drop, columnsProperty(drop, dropped));
        System.out.println("After " + DropManagedStatisticsTableProcedure.NAME + " " + dropped + ": " + metadata.getTableStatistics(SESSION, table));
        // An empty property map removes the table's statistics entirely.
        execute(metadata, table, drop, ImmutableMap.of());
        System.out.println("After " + DropManagedStatisticsTableProcedure.NAME + ": " + metadata.getTableStatistics(SESSION, table));
    }

    public static ManagedStatisticsService createService(ConnectorMetadata connectorMetadata)
    {
        // Each call builds a new in-memory store, so two services from separate calls share no
        // statistics.
        return new DefaultManagedStatisticsService(
                new DefaultCatalogSchemaTableNameProvider(new CatalogName("example"), connectorMetadata),
                new InMemoryManagedStatisticsClient(),
                new ExampleStatisticsProvider());
    }

    /**
     * Decodes the column names as the engine does, through the procedure's own property.
     */
    public static Map<String, Object> columnsProperty(TableProcedureMetadata procedure, List<String> columns)
    {
        // getOnlyElement throws unless the procedure declares exactly one property. decode then
        // applies that property's own checks, so a null name fails here, before any execution.
        PropertyMetadata<?> property = getOnlyElement(procedure.getProperties());
        return ImmutableMap.of(property.getName(), property.decode(columns));
    }

    public static void execute(ConnectorMetadata metadata, ConnectorTableHandle table, TableProcedureMetadata procedure, Map<String, Object> properties)
    {
        // The engine's two steps: an execute handle is requested with null access control and no
        // retries, then executed; orElseThrow throws NoSuchElementException if no handle is
        // returned.
        metadata.executeTableExecute(SESSION, metadata.getTableHandleForExecute(SESSION, null, table, procedure.getName(), properties, RetryMode.NO_RETRIES).orElseThrow());
    }

    /**
     * Holds only the name, because the columns and rows are fixed in static lists.
     */
    public record ExampleTableHandle(SchemaTableName name)
            implements ConnectorTableHandle {}

    /**
     * index picks the value out of each row, name keys getColumnHandles and the stored statistics,
     * and type decides which statistics are computed.
     */
    public record ExampleColumnHandle(int index, String name, Type type)
            implements ColumnHandle {}

    /**
     * Every method answers for the single fixed table; getColumnHandles and getColumnMetadata
     * never look at the table handle they are given.
     */
    public static class ExampleMetadata
            implements ConnectorMetadata
    {
        @Override
        public ConnectorTableHandle getTableHandle(ConnectorSession session, SchemaTableName tableName, Optional<ConnectorTableVersion> startVersion, Optional<ConnectorTableVersion> endVersion)
        {
            // A null handle is how ConnectorMetadata reports that a table does not exist.
            return tableName.equals(TABLE) ? new ExampleTableHandle(tableName) : null;
        }

        @Override
        public ConnectorTableSchema getTableSchema(ConnectorSession session, ConnectorTableHandle table)
        {
            // Each column schema is built from getColumnMetadata, so names and types come from one
            // place.
            return new ConnectorTableSchema(((ExampleTableHandle) table).name(), COLUMNS.stream()
                    .map(column -> ColumnSchema.builder(getColumnMetadata(session, table, column)).build())
                    .toList());
        }

        @Override
        public Map<String, ColumnHandle> getColumnHandles(ConnectorSession session, ConnectorTableHandle tableHandle)
        {
            // toImmutableMap throws if two columns share a name.
            return COLUMNS.stream().collect(toImmutableMap(ExampleColumnHandle::name, column -> column));
        }

        @Override
        public ColumnMetadata getColumnMetadata(ConnectorSession session, ConnectorTableHandle tableHandle, ColumnHandle columnHandle)
        {
            // An unchecked cast: any other ColumnHandle type throws ClassCastException.
            ExampleColumnHandle column = (ExampleColumnHandle) columnHandle;
            return new ColumnMetadata(column.name(), column.type());
        }
    }

    /**
     * Computes from the rows the row count and, for each analysed column, the statistics that
     * apply to its type.
     */
    public static class ExampleStatisticsProvider
            implements ConnectorStatisticsProvider
    {
        /**
         * The row count always covers all four rows, while each column's values lose their nulls
         * first, so distinct count, range and data size see only present values.
         */
        @Override
        public TableStatistics get(ConnectorSession session, ConnectorTableHandle tableHandle, Map<ColumnHandle, ColumnMetadata> analyzedColumns)
        {
            TableStatistics.Builder statistics = TableStatistics.builder().setRowCount(Estimate.of(ROWS.size()));
            analyzedColumns.forEach((handle, metadata) -> {
                Type type = metadata.getType();
                List<Object> values = ROWS.stream()
                        .map(row -> row.get(((ExampleColumnHandle) handle).index()))
                        .filter(Objects::nonNull)
                        .toList();
                ColumnStatistics.Builder column = ColumnStatistics.builder();
                if (DISTINCT_VALUES.isApplicable(type)) {
                    // For customer: alice, bob and alice give 2 distinct values.
                    column.setDistinctValuesCount(Estimate.of(values.stream().distinct().count()));
                }
                if (NULLS_FRACTION.isApplicable(type)) {
                    // One minus the share of present values: price has 3 of 4 values present,
                    // giving 1 - 3/4 = 0.25.
                    column.setNullsFraction(Estimate.of(1 - (double) values.size() / ROWS.size()));
                }
                if (RANGE.isApplicable(type)) {
                    // Bigint ids, double prices and the epoch-day longs of dates are all Numbers
                    // here; price gives min 7.0 and max 30.25. A column with no present values
                    // would give a min of positive infinity and a max of negative infinity.
                    DoubleSummaryStatistics range = values.stream().mapToDouble(value -> ((Number) value).doubleValue()).summaryStatistics();
                    column.setRange(new DoubleRange(range.getMin(), range.getMax()));
                }
                if (DATA_SIZE.isApplicable(type)) {
                    // The UTF-8 byte length of the present strings: alice, bob and alice give 5 +
                    // 3 + 5 = 13.
                    column.setDataSize(Estimate.of(values.stream().mapToInt(value -> ((String) value).getBytes(UTF_8).length).sum()));
                }
                statistics.setColumnStatistics(handle, column.build());
            });
            return statistics.build();
        }
    }
}
