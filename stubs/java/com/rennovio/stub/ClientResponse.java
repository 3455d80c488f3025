// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.util.List;
import java.util.Map;

/**
 * The {@code <ClientResponse>} envelope of protocol.md §3.2. Status 0 + empty Message = plain success,
 * Status 1 + text = success with a text to show, Status 2 + text = error. JobStatus defaults to 0.
 */
public final class ClientResponse {
    private final int status;
    private final String message;
    private final List<Map<String, String>> rows;
    private int jobStatus;

    public ClientResponse(int status, String message, List<Map<String, String>> rows) {
        this.status = status;
        this.message = message == null ? "" : message;
        this.rows = rows == null ? List.of() : rows;
    }

    public static ClientResponse ok(List<Map<String, String>> rows) { return new ClientResponse(0, "", rows); }
    public static ClientResponse ok() { return ok(List.of()); }
    public static ClientResponse message(String text, List<Map<String, String>> rows) { return new ClientResponse(1, text, rows); }
    public static ClientResponse error(String text) { return new ClientResponse(2, text, List.of()); }

    /** Sets JobStatus (0 none, 1 discrepancy, 2 complete, 3 confirm, 4 additional info, 5 next); returns this. */
    public ClientResponse jobStatus(int jobStatus) { this.jobStatus = jobStatus; return this; }

    public int status() { return status; }
    public int jobStatus() { return jobStatus; }
    public String message() { return message; }
    public List<Map<String, String>> rows() { return rows; }

    /** The XML body; requestClassName may be null (then the element is left out). */
    public String toXml(String requestClassName) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClientResponse>\n");
        if (requestClassName != null) b.append("  <RequestClassName>").append(esc(requestClassName)).append("</RequestClassName>\n");
        b.append("  <Status>").append(status).append("</Status>\n");
        b.append("  <JobStatus>").append(jobStatus).append("</JobStatus>\n");
        b.append("  <Message>").append(esc(message)).append("</Message>\n");
        b.append("  <Results>\n");
        for (Map<String, String> row : rows) {
            b.append("    <Result>\n");
            row.forEach((k, v) -> b.append("      <Parameter><Name>").append(esc(k)).append("</Name><Value>")
                    .append(esc(v)).append("</Value><DataType>1</DataType></Parameter>\n"));
            b.append("    </Result>\n");
        }
        return b.append("  </Results>\n</ClientResponse>\n").toString();
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override public String toString() { return "Status " + status + "/" + jobStatus + " '" + message + "' " + rows; }
}
