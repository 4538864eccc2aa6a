/*
 * Stand-in for the engine's session: a query id and a user, in UTC and English, with no session
 * properties.
 */
package com.solrania.managed.statistics.stubs;

import io.trino.spi.connector.ConnectorSession;
import io.trino.spi.security.ConnectorIdentity;
import io.trino.spi.type.TimeZoneKey;

import java.time.Instant;
import java.util.Locale;
import java.util.Optional;

import static io.trino.spi.type.TimeZoneKey.UTC_KEY;
import static java.util.Objects.requireNonNull;

public class PlainConnectorSession
        implements ConnectorSession
{
    private final String queryId;
    private final ConnectorIdentity identity;
    private final Instant start = Instant.now();

    public PlainConnectorSession(String queryId, String user)
    {
        this.queryId = requireNonNull(queryId, "queryId is null");
        this.identity = ConnectorIdentity.ofUser(user);
    }

    @Override
    public String getQueryId()
    {
        return queryId;
    }

    @Override
    public Optional<String> getSource()
    {
        return Optional.empty();
    }

    @Override
    public ConnectorIdentity getIdentity()
    {
        return identity;
    }

    @Override
    public TimeZoneKey getTimeZoneKey()
    {
        return UTC_KEY;
    }

    @Override
    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }

    @Override
    public Optional<String> getTraceToken()
    {
        return Optional.empty();
    }

    @Override
    public Instant getStart()
    {
        return start;
    }

    @Override
    public <T> T getProperty(String name, Class<T> type)
    {
        // Every name throws here because this session defines no properties, whereas the engine's
        // session returns the value of each property the connector declares.
        throw new IllegalArgumentException("Unknown session property: " + name);
    }
}
