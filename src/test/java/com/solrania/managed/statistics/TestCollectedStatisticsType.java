/*
 * Checks which column types each collected statistic applies to. The range holds for the integer,
 * floating point, date, decimal and timestamp types tried but not for varchar. Data size holds for
 * char, varchar and varbinary but not for bigint. Row count holds for every type tried, boolean
 * included.
 */
package com.solrania.managed.statistics;

import org.junit.jupiter.api.Test;

import java.util.List;

import static com.solrania.managed.statistics.CollectedStatisticsType.DATA_SIZE;
import static com.solrania.managed.statistics.CollectedStatisticsType.RANGE;
import static com.solrania.managed.statistics.CollectedStatisticsType.ROW_COUNT;
import static io.trino.spi.type.BigintType.BIGINT;
import static io.trino.spi.type.BooleanType.BOOLEAN;
import static io.trino.spi.type.CharType.createCharType;
import static io.trino.spi.type.DateType.DATE;
import static io.trino.spi.type.DecimalType.createDecimalType;
import static io.trino.spi.type.DoubleType.DOUBLE;
import static io.trino.spi.type.IntegerType.INTEGER;
import static io.trino.spi.type.RealType.REAL;
import static io.trino.spi.type.SmallintType.SMALLINT;
import static io.trino.spi.type.TimestampType.createTimestampType;
import static io.trino.spi.type.TimestampWithTimeZoneType.createTimestampWithTimeZoneType;
import static io.trino.spi.type.TinyintType.TINYINT;
import static io.trino.spi.type.VarbinaryType.VARBINARY;
import static io.trino.spi.type.VarcharType.VARCHAR;
import static io.trino.spi.type.VarcharType.createVarcharType;
import static org.assertj.core.api.Assertions.assertThat;

final class TestCollectedStatisticsType
{
    @Test
    void statisticsApplyToTheirColumnTypes()
    {
        // Decimal and timestamp types are built with explicit precisions, so applicability must
        // hold for those parameterised instances and not only for one default instance.
        assertThat(List.of(BIGINT, INTEGER, SMALLINT, TINYINT, DOUBLE, REAL, DATE, createDecimalType(20, 4), createTimestampType(9), createTimestampWithTimeZoneType(3)))
                .allMatch(RANGE::isApplicable);
        assertThat(RANGE.isApplicable(VARCHAR)).isFalse();
        assertThat(List.of(createCharType(3), createVarcharType(10), VARBINARY)).allMatch(DATA_SIZE::isApplicable);
        assertThat(DATA_SIZE.isApplicable(BIGINT)).isFalse();
        // Only row count is shown to accept BOOLEAN; no list tried for the other statistics
        // includes it.
        assertThat(List.of(BIGINT, VARCHAR, BOOLEAN)).allMatch(ROW_COUNT::isApplicable);
    }
}
