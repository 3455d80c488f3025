// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory warehouse: named tables of rows (LinkedHashMap, keys exactly as written in the data file).
 * Data file: one row per line, {@code table|Key=Value|Key=Value...}; '#' lines and blank lines are skipped.
 * Table names are matched ignoring case. Values cannot contain '|'.
 */
public final class Warehouse {
    private final Map<String, List<Map<String, String>>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Loads a data file, or every *.txt data file of a folder in name order (one per area). */
    public static Warehouse load(Path path) throws IOException {
        Warehouse wh = new Warehouse();
        List<Path> files;
        try (java.util.stream.Stream<Path> list = Files.isDirectory(path) ? Files.list(path) : java.util.stream.Stream.of(path)) {
            files = list.filter(f -> f.toString().endsWith(".txt")).sorted().toList();
        }
        for (Path file : files) wh.read(file);
        return wh;
    }

    private void read(Path file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq <= 0) throw new IOException(file + ":" + n + ": expected Key=Value, got '" + parts[i] + "'");
                row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            add(parts[0].trim(), row);
        }
    }

    /** The live list of rows of a table (created empty if unknown). */
    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /**
     * Rows whose values equal the given key/value pairs, ignoring case (a null value matches a missing key).
     * Returns a new list holding the live row maps.
     */
    public synchronized List<Map<String, String>> find(String table, String... keyValuePairs) {
        if (keyValuePairs.length % 2 != 0) throw new IllegalArgumentException("odd number of key/value arguments");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < keyValuePairs.length && match; i += 2) {
                String want = keyValuePairs[i + 1], have = row.get(keyValuePairs[i]);
                match = want == null ? have == null : want.equalsIgnoreCase(have);
            }
            if (match) out.add(row);
        }
        return out;
    }

    /** First row matching {@link #find}, or null. */
    public synchronized Map<String, String> first(String table, String... keyValuePairs) {
        List<Map<String, String>> found = find(table, keyValuePairs);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Appends a copy of the row (a LinkedHashMap) to the table. */
    public synchronized void add(String table, Map<String, String> row) {
        rows(table).add(new LinkedHashMap<>(row));
    }
}
