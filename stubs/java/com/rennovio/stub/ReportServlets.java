// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Report servlets of protocol.md §1.6: GET with UserName, Password, WarehouseName, FacilityName,
 * CustomerName and the record's number answers a PDF listing the record's lines (one page per order
 * of a BOL, per BOL of a master BOL); 404 for an unknown record, 403 for a wrong user. The signature
 * servlet (§1.6 E6) takes a POSTed PNG and stores it in table "signature" with the BOL/MBOL number
 * and DriverName.
 */
public final class ReportServlets {
    static final String PATH = "/enterprise/servlet/";
    static final String[] RECEIPT_LINE = {"WarehouseSku", "QtyExpected", "QtyReceived", "LotNumber", "PalletId", "LocationName"};
    static final String[] PICK = {"WarehouseSku", "CustomerLotReference", "FromPalletId", "FromLocationName", "QtyRequested", "QtyPicked"};

    /** Pages of lines of the record asked for, or null for an unknown one. */
    interface Report { List<List<String>> pages(Map<String, String> q, Warehouse wh); }

    private ReportServlets() {}

    public static void register(StubServer s) {
        report(s, "ReceiptReportServlet", "Warehouse Receipt", (q, wh) -> receipt(q, wh, RECEIPT_LINE));
        report(s, "ReceiptTallySheetServlet", "Receipt Tally Sheet", (q, wh) -> receipt(q, wh, "WarehouseSku", "QtyExpected", "LotNumber"));
        report(s, "OrderReportServlet", "Shipment Order", (q, wh) -> order(q.get("OrderNumber"), q.get("CustomerName"), wh, "WarehouseSku", "QtyRequested", "QtyPicked"));
        report(s, "PickTicketServlet", "Pick Ticket", (q, wh) -> order(q.get("OrderNumber"), q.get("CustomerName"), wh, PICK));
        report(s, "BillOfLadingServlet", "Bill of Lading", (q, wh) -> bol(q.get("WarehouseBOLNumber"), q.get("CustomerName"), wh));
        report(s, "MasterBillOfLadingServlet", "Master Bill of Lading", ReportServlets::mbol);
        s.route(PATH + "BillOfLadingSignatureServlet", ex -> serve(ex, () -> signature(s, ex)));
    }

    private static void report(StubServer s, String servlet, String title, Report report) {
        s.route(PATH + servlet, ex -> serve(ex, () -> {
            Map<String, String> q = StubServer.params(ex);
            if (!s.authenticated(q.get("UserName"), q.get("Password"))) return 403;
            List<List<String>> pages = report.pages(q, s.warehouse());
            if (pages == null) return 404;
            byte[] pdf = pdf(title, line(q, "WarehouseName", "FacilityName", "UserName"), pages);
            ex.getResponseHeaders().set("Content-Type", "application/pdf");
            ex.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(pdf); }
            return 0;
        }));
    }

    interface Body { int run() throws IOException; }

    /** Runs the servlet; a non-zero result is sent as an empty error status. */
    private static void serve(HttpExchange ex, Body body) throws IOException {
        try {
            int status = body.run();
            if (status != 0) ex.sendResponseHeaders(status, -1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }


    private static List<List<String>> receipt(Map<String, String> q, Warehouse wh, String... columns) {
        Map<String, String> r = wh.first("receipt", "ReceiptNumber", q.get("ReceiptNumber"), "CustomerName", q.get("CustomerName"));
        if (r == null) return null;
        List<String> page = new ArrayList<>(List.of(line(r, "ReceiptNumber", "CustomerName", "CustomerOrderNumber", "CustomerPONumber", "Status")));
        for (Map<String, String> l : wh.find("receiptline", "ReceiptNumber", r.get("ReceiptNumber"), "CustomerName", r.get("CustomerName")))
            page.add(line(l, columns));
        return List.of(page);
    }

    private static List<List<String>> order(String number, String customer, Warehouse wh, String... columns) {
        Map<String, String> o = wh.first("order", "OrderNumber", number, "CustomerName", customer);
        if (o == null) return null;
        List<String> page = new ArrayList<>(List.of(line(o, "OrderNumber", "CustomerName", "Status")));
        for (Map<String, String> p : wh.find("pick", "OrderNumber", o.get("OrderNumber"), "CustomerName", o.get("CustomerName")))
            page.add(line(p, columns));
        return List.of(page);
    }

    /** One page per order on the BOL, headed by the BOL number. */
    private static List<List<String>> bol(String number, String customer, Warehouse wh) {
        List<Map<String, String>> rows = wh.find("bol", "WarehouseBOLNumber", number, "CustomerName", customer);
        if (rows.isEmpty()) return null;
        List<List<String>> pages = new ArrayList<>();
        for (Map<String, String> b : rows) {
            List<String> page = new ArrayList<>(List.of(line(b, "WarehouseBOLNumber", "CustomerName")));
            List<List<String>> order = order(b.get("OrderNumber"), b.get("CustomerName"), wh, "WarehouseSku", "CustomerLotReference", "QtyPicked");
            if (order != null) page.addAll(order.get(0));
            pages.add(page);
        }
        return pages;
    }

    /** The pages of each BOL on the master BOL, each headed by the MBOL number. */
    private static List<List<String>> mbol(Map<String, String> q, Warehouse wh) {
        List<Map<String, String>> rows = wh.find("mbol", "WarehouseMBOLNumber", q.get("WarehouseMBOLNumber"), "CustomerName", q.get("CustomerName"));
        if (rows.isEmpty()) return null;
        List<List<String>> pages = new ArrayList<>();
        for (Map<String, String> m : rows) {
            List<List<String>> bol = bol(m.get("WarehouseBOLNumber"), m.get("CustomerName"), wh);
            for (List<String> page : bol == null ? List.<List<String>>of() : bol) {
                page.add(0, line(m, "WarehouseMBOLNumber"));
                pages.add(page);
            }
        }
        return pages;
    }

    private static String line(Map<String, String> row, String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String c : columns) sb.append(sb.length() == 0 ? "" : "   ").append(c).append(": ").append(row.getOrDefault(c, ""));
        return sb.toString();
    }

    /** A PDF of one page per list of lines, each headed by the title and the header line (content left uncompressed). */
    static byte[] pdf(String title, String header, List<List<String>> pages) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.getDocumentInformation().setTitle(title);
            for (List<String> lines : pages) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.OVERWRITE, false)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                    cs.setLeading(18);
                    cs.newLineAtOffset(50, 730);
                    cs.showText(title);
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 9);
                    cs.newLine();
                    cs.showText(header);
                    for (String line : lines) { cs.newLine(); cs.showText(line); }
                    cs.endText();
                }
            }
            doc.save(out, CompressParameters.NO_COMPRESSION);
            return out.toByteArray();
        }
    }

    /** POST of a PNG for a known BOL (with its customer) or master BOL: stored with DriverName in "signature". */
    private static int signature(StubServer s, HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.params(ex);
        if (!ex.getRequestMethod().equals("POST")) return 405;
        if (!s.authenticated(q.get("UserName"), q.get("Password"))) return 403;
        Warehouse wh = s.warehouse();
        boolean mbol = q.containsKey("WarehouseMBOLNumber");
        boolean known = mbol ? wh.first("mbol", "WarehouseMBOLNumber", q.get("WarehouseMBOLNumber")) != null
                : wh.first("bol", "WarehouseBOLNumber", q.get("WarehouseBOLNumber"), "CustomerName", q.get("CustomerName")) != null;
        if (!known) return 404;
        byte[] png = ex.getRequestBody().readAllBytes();
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G' || q.get("DriverName") == null || q.get("DriverName").isBlank())
            return 400;
        Map<String, String> row = new LinkedHashMap<>();
        String key = mbol ? "WarehouseMBOLNumber" : "WarehouseBOLNumber";
        row.put(key, q.get(key));
        row.put("DriverName", q.get("DriverName"));
        row.put("Png", Base64.getEncoder().encodeToString(png));
        wh.add("signature", row);
        ex.sendResponseHeaders(200, -1);
        return 0;
    }
}
