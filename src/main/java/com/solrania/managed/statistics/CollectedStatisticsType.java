/*
 * Lists the kinds of column statistics that are collected and decides, for each column type,
 * whether a kind applies. Kinds built without a predicate accept every type, while RANGE and
 * DATA_SIZE carry their own type check, which isApplicable runs.
 */
package com.solrania.managed.statistics;

import com.google.common.base.Predicates;

import io.trino.spi.type.CharType;
import io.trino.spi.type.DecimalType;
import io.trino.spi.type.TimestampType;
import io.trino.spi.type.TimestampWithTimeZoneType;
import io.trino.spi.type.Type;
import io.trino.spi.type.VarbinaryType;
import io.trino.spi.type.VarcharType;

import java.util.Set;
import java.util.function.Predicate;

import static io.trino.spi.type.BigintType.BIGINT;
import static io.trino.spi.type.DateType.DATE;
import static io.trino.spi.type.DoubleType.DOUBLE;
import static io.trino.spi.type.IntegerType.INTEGER;
import static io.trino.spi.type.RealType.REAL;
import static io.trino.spi.type.SmallintType.SMALLINT;
import static io.trino.spi.type.TinyintType.TINYINT;
import static java.util.Objects.requireNonNull;

public enum CollectedStatisticsType
{
    ROW_COUNT,
    DISTINCT_VALUES,
    RANGE(CollectedStatisticsType::hasRange),
    NULLS_FRACTION,
    DATA_SIZE(CollectedStatisticsType::isText);

    private final Predicate<Type> typePredicate;

    /**
     * Defaults to a predicate that accepts any type, so ROW_COUNT, DISTINCT_VALUES and
     * NULLS_FRACTION apply to every column type.
     */
    CollectedStatisticsType()
    {
        this(Predicates.alwaysTrue());
    }

    CollectedStatisticsType(Predicate<Type> typePredicate)
    {
        this.typePredicate = requireNonNull(typePredicate, "typePredicate is null");
    }

    public boolean isApplicable(Type columnType)
    {
        return typePredicate.test(columnType);
    }

    /**
     * True for the fixed numeric and date types in the set and for every decimal, timestamp and
     * timestamp-with-time-zone type of any precision; for example DECIMAL(10,2) gives true and
     * VARCHAR gives false.
     */
    private static boolean hasRange(Type type)
    {
        return Set.of(BIGINT, INTEGER, SMALLINT, TINYINT, DOUBLE, REAL, DATE).contains(type)
                || type instanceof DecimalType
                || type instanceof TimestampType
                || type instanceof TimestampWithTimeZoneType;
    }

    /**
     * Char, varchar and varbinary types of any length count as text, so DATA_SIZE applies only to
     * them.
     */
    private static boolean isText(Type type)
    {
        return type instanceof CharType
                || type instanceof VarcharType
                || type instanceof VarbinaryType;
    }
}
