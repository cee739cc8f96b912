/*
 * Keeps the local table of events in step with the server and answers queries about it. fetch
 * chains the API call into processNewEvents, which upserts every event, stores the translations
 * that came with them and downloads their icons. The reading methods query the events table. The
 * "valid" queries keep events whose start or end date is today or later, or that have no start or
 * end date, and they share one where clause built against today's date.
 */
package com.zalletra.services;

import bolts.Task;

import com.renleren.common.utils.Log;
import com.renleren.common.utils.TaskUtils;
import com.zalletra.app.MultimediaDownloader;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.beware.RouteCore.DatabaseHelper;
import pt.beware.RouteCore.Event;

public class EventFacade {
    private static final String TAG = EventFacade.class.getSimpleName();

    /**
     * Fetches events from server, stores into table, saves translations, downloads images
     *
     * @return Events
     */
    public static Task<List<Event>> fetch() {
        // processNewEvents runs only if the API call succeeded. A failure from either step goes to
        // the TaskUtils continuation along with TAG and the message.
        return API.getEvents()
                .onSuccess(task -> processNewEvents(task.getResult()))
                .continueWith(TaskUtils.getPassThruLogErrorContinuation(TAG, "Error fetching Events"));
    }

    /**
     * Formats today's date for the comparisons against startDate and endDate in
     * getEventIntegerQueryBuilder.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    protected static List<Event> processNewEvents(Event.EventsData events) {
        MultimediaDownloader mdler = new MultimediaDownloader();

        final RuntimeExceptionDao<Event, Integer> dao = AppDatabaseHelper.getEventsDao();
        final List<Event> eventsList = new ArrayList<>();
        for (Event event : events.events) {
            eventsList.add(event);
            // Icon URLs are collected during the same pass and downloaded after the rows and
            // translations are stored.
            mdler.addURL(event.icon_link);
        }
        // All the upserts run as one batch. createOrUpdate matches rows by id, so events absent
        // from the new payload stay in the table.
        dao.callBatchTasks(() -> {
            for (Event e : eventsList) {
                dao.createOrUpdate(e);
            }
            return null;
        });

        events.translations.store();

        mdler.download();
        Log.d("INITIAL_FLOW", "Events processed");
        return events.events;
    }

    public static List<Event> getAll() {
        try {
            // Returns every stored event, sorted by start date and then by start time.
            return DatabaseHelper.getEventsDao()
                    .queryBuilder()
                    .orderBy("startDate", true)
                    .orderBy("StartTime", true)
                    .query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "", e);
            // If the query fails, the whole events table is cleared before an empty list is
            // returned.
            DatabaseHelper.deleteAll(DatabaseHelper.getEventsDao());
        }
        return Collections.emptyList();
    }

    public static List<Event> getAllValid() {
        try {
            return EventFacade.getEventIntegerQueryBuilder()
                    .orderBy("startDate", true)
                    .orderBy("StartTime", true)
                    .query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return Collections.emptyList();
    }

    public static List<Event> getValidEvents(int number) {
        try {
            return EventFacade.getEventIntegerQueryBuilder()
                    .orderBy("startDate", true)
                    .orderBy("StartTime", true)
                    .limit((long) number)
                    .query();
        } catch (SQLException e) {
            // Unlike the other queries, this one rethrows a failure instead of returning an empty
            // result.
            throw new RuntimeException(e);
        }
    }

    public static long count() {
        return AppDatabaseHelper.getEventsDao().countOf();
    }

    public static long validCount() {
        try {
            return EventFacade.getEventIntegerQueryBuilder().countOf();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return 0;
    }

    private static QueryBuilder<Event, Integer> getEventIntegerQueryBuilder() throws SQLException {
        String today = df.format(new Date());
        final QueryBuilder<Event, Integer> queryBuilder = AppDatabaseHelper.getEventsDao().queryBuilder();
        // The clause keeps (startDate >= today OR endDate >= today) OR (both dates null). For
        // example, an event that started before today but ends today passes the endDate test.
        queryBuilder.where()
                .ge("startDate", today).ge("endDate", today).or(2)
                .isNull("startDate").isNull("endDate").and(2)
                .or(2);
        return queryBuilder;
    }

    public static boolean isNotEmpty() {
        return count() > 0;
    }
}
