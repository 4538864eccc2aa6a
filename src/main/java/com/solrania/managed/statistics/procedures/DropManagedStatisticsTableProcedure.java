/*
 * Declares the DROP_STATISTICS table procedure, which runs only on the coordinator and has one
 * optional varchar-array argument called columns. The supplied array is decoded into an immutable
 * name set by decodeColumnNames. getColumnsToDrop then exposes it from the property map as an
 * Optional.
 */
package com.solrania.managed.statistics.procedures;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import io.trino.spi.StandardErrorCode;
import io.trino.spi.TrinoException;
import io.trino.spi.connector.TableProcedureExecutionMode;
import io.trino.spi.connector.TableProcedureMetadata;
import io.trino.spi.session.PropertyMetadata;
import io.trino.spi.type.ArrayType;
import io.trino.spi.type.VarcharType;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DropManagedStatisticsTableProcedure
        extends TableProcedureMetadata
{
    public static final String NAME = "DROP_STATISTICS";

    private static final String COLUMNS_PROPERTY = "columns";

    public DropManagedStatisticsTableProcedure()
    {
        // The property defaults to null and is visible, and values are encoded back unchanged.
        super(
                NAME,
                TableProcedureExecutionMode.coordinatorOnly(),
                ImmutableList.of(new PropertyMetadata<>(
                        COLUMNS_PROPERTY,
                        "Columns for which statistics will be dropped",
                        new ArrayType(VarcharType.VARCHAR),
                        Set.class,
                        null,
                        false,
                        DropManagedStatisticsTableProcedure::decodeColumnNames,
                        value -> value)));
    }

    /**
     * Null input returns null. A null element such as ARRAY['a', NULL] raises
     * INVALID_ANALYZE_PROPERTY before any cast, and repeated names like ARRAY['a', 'a'] become the
     * single-entry set {a}.
     */
    private static Set<String> decodeColumnNames(Object property)
    {
        if (property == null) {
            return null;
        }
        Collection<?> columns = (Collection<?>) property;
        return columns.stream()
                .peek(name -> throwIfNull(name, COLUMNS_PROPERTY))
                .map(String.class::cast)
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * An absent or null entry yields an empty Optional, which leads the executor to drop
     * statistics for the whole table.
     */
    public static Optional<Set<String>> getColumnsToDrop(Map<String, Object> tableProperties)
    {
        @SuppressWarnings("unchecked")
        Set<String> columns = (Set<String>) tableProperties.get(COLUMNS_PROPERTY);
        return Optional.ofNullable(columns);
    }

    private static void throwIfNull(Object property, String argumentName)
    {
        if (property == null) {
            throw new TrinoException(StandardErrorCode.INVALID_ANALYZE_PROPERTY, String.format("Invalid null value in analyze %s property", argumentName));
        }
    }
}
