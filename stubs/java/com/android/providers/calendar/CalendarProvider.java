// Stand-in for the device's calendar provider (authority com.android.calendar, CalendarContract), which the
// Robolectric host lacks: the events, reminders and calendars tables kept in memory, with real insert, query,
// update and delete. Selections of the form "column = ?" joined by AND are understood. The host registers it.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";

    private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();
    /**
     * One counter serves all three tables, so ids rise across them (Device calendar 1, first event
     * 2), unlike the real provider's per-table row ids.
     */
    private long lastId;

    @Override
    public boolean onCreate() {
        for (String t : new String[]{"events", "reminders", "calendars"}) {
            tables.put(t, new ArrayList<>());
        }
        ContentValues cal = new ContentValues();
        cal.put("name", "Device");
        cal.put("calendar_displayName", "Device");
        cal.put("visible", 1);
        cal.put("calendar_access_level", 700);
        insert(Uri.parse("content://" + AUTHORITY + "/calendars"), cal);
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        List<ContentValues> t = seg.isEmpty() ? null : tables.get(seg.get(0));
        if (t == null) {
            throw new IllegalArgumentException("unknown calendar table: " + uri);
        }
        return t;
    }

    private static Long rowId(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.size() > 1 ? Long.parseLong(seg.get(1)) : null;
    }

    private static boolean matches(ContentValues row, Long id, String selection, String[] args) {
        if (id != null && row.getAsLong("_id") != id.longValue()) {
            return false;
        }
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            String[] kv = term.split("=", 2);
            String column = kv[0].trim();
            String want = kv[1].trim();
            want = want.equals("?") ? args[arg++] : want.replaceAll("^'|'$", "");
            Object have = row.get(column);
            // Values are compared as text, and a literal null matches an absent column, unlike
            // SQL, where _id = 07 finds row 7 and = NULL finds nothing.
            if (have == null ? !want.equalsIgnoreCase("null") : !String.valueOf(have).equals(want)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Nothing is validated, so an event lacking dtstart or calendar_id is stored, where the
        // real provider throws IllegalArgumentException.
        ContentValues row = new ContentValues(values);
        row.put("_id", ++lastId);
        if (uri.getPathSegments().get(0).equals("events")) {
            if (!row.containsKey("deleted")) {
                row.put("deleted", 0);
            }
        }
        table(uri).add(row);
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + uri.getPathSegments().get(0)), lastId);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri)) {
            if (matches(row, rowId(uri), selection, selectionArgs)) {
                rows.add(row);
            }
        }
        String[] columns = projection;
        // With no projection, only the columns set on the matched rows come back (just _id when
        // none match), not the table's full column set.
        if (columns == null) {
            Set<String> all = new LinkedHashSet<>();
            rows.forEach(r -> all.addAll(r.keySet()));
            all.add("_id");
            columns = all.toArray(new String[0]);
        }
        MatrixCursor c = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = 0;
        for (ContentValues row : table(uri)) {
            if (matches(row, rowId(uri), selection, selectionArgs)) {
                row.putAll(values);
                n++;
            }
        }
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> gone = new ArrayList<>();
        for (ContentValues row : table(uri)) {
            if (matches(row, rowId(uri), selection, selectionArgs)) {
                gone.add(row);
            }
        }
        table(uri).removeAll(gone);
        if (uri.getPathSegments().get(0).equals("events")) {
            for (ContentValues event : gone) {
                tables.get("reminders").removeIf(r -> event.getAsLong("_id").equals(r.getAsLong("event_id")));
            }
        }
        return gone.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
