// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receiving requests (protocol.md §4, rf.receiving.*) on the tables receipt and receiptline. Receiving a
 * line sets its QtyReceived and puts the pallet into inventory at the location. Unknown customer, receipt
 * or pallet ⇒ Status 2 with a message.
 */
public final class ReceivingHandlers {
    static final String PREFIX = "com.rennovio.application.wms.request.rf.receiving.";

    private ReceivingHandlers() {}

    public static void register(StubServer s) {
        s.register(PREFIX + "GetReceiptsRequest", ReceivingHandlers::receipts);
        s.register(PREFIX + "GetReceiptLinesRequest", ReceivingHandlers::lines);
        s.register(PREFIX + "ReceiptLinePreEntryRequest", ReceivingHandlers::preEntry);
        s.register(PREFIX + "NewReceiptRequest", ReceivingHandlers::newReceipt);
        s.register(PREFIX + "StandardPreReceiptRequest", ReceivingHandlers::preReceipt);
        s.register(PREFIX + "PalletLookupRequest", ReceivingHandlers::palletLookup);
    }

    /** Open receipts of the customer: one Result with ReceiptNumber each (none ⇒ no Results). */
    static ClientResponse receipts(ClientRequest req, Warehouse wh) {
        Map<String, String> customer = wh.first("customer", "CustomerName", v(req, "CustomerName"));
        if (customer == null) return ClientResponse.error("Unknown customer " + v(req, "CustomerName"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : wh.find("receipt", "CustomerName", customer.get("CustomerName")))
            if (!"CLOSED".equalsIgnoreCase(r.get("Status"))) rows.add(row("ReceiptNumber", r.get("ReceiptNumber")));
        return ClientResponse.ok(rows);
    }

    /** The lines of a receipt, named as ReceiptLinePreEntryRequest.getNext reads them. */
    static ClientResponse lines(ClientRequest req, Warehouse wh) {
        Map<String, String> receipt = receipt(req, wh);
        if (receipt == null) return unknownReceipt(req);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : linesOf(receipt, wh))
            rows.add(row("FacilityName", v(req, "FacilityName"), "CustomerName", l.get("CustomerName"), "ReceiptNumber",
                    l.get("ReceiptNumber"), "WarehouseSku", l.get("WarehouseSku"), "Lot Number", l.get("LotNumber"),
                    "Manufacture Date", l.get("ManufactureDate"), "QtyExpected", l.get("QtyExpected")));
        return ClientResponse.ok(rows);
    }

    /**
     * Records a received line. Shape 1 ("Lot Number"): the first unreceived line of the SKU, else a new line.
     * Shape 2 ("Pallet Serial#", from PalletReceiptRequest): the line of the expected PalletId.
     */
    static ClientResponse preEntry(ClientRequest req, Warehouse wh) {
        Map<String, String> receipt = receipt(req, wh);
        if (receipt == null) return unknownReceipt(req);
        if (!v(req, "Qty").matches("\\d+(\\.\\d+)?")) return ClientResponse.error("Qty must be a number");
        Map<String, String> line = null;
        if (req.params().containsKey("Pallet Serial#")) {
            for (Map<String, String> l : linesOf(receipt, wh))
                if (l.get("PalletId") != null && l.get("PalletId").equalsIgnoreCase(v(req, "PalletId"))) line = l;
            if (line == null)
                return ClientResponse.error("Pallet " + v(req, "PalletId") + " is not expected on receipt " + receipt.get("ReceiptNumber"));
            copy(req, line, "Pallet Serial#", "PalletSerial", "Best By Date", "BestByDate", "LOT CODE", "LotNumber");
            receive(wh, line, v(req, "Qty"), v(req, "LocationName"));
            return ClientResponse.ok();
        }
        for (Map<String, String> l : linesOf(receipt, wh))
            if (line == null && v(req, "WarehouseSku").equalsIgnoreCase(l.get("WarehouseSku")) && blank(l.get("QtyReceived"))) line = l;
        boolean added = line == null;
        if (added) line = row("ReceiptNumber", receipt.get("ReceiptNumber"), "CustomerName", receipt.get("CustomerName"),
                "WarehouseSku", v(req, "WarehouseSku"), "QtyExpected", "0");
        copy(req, line, "Lot Number", "LotNumber", "Manufacture Date", "ManufactureDate", "PalletId", "PalletId");
        receive(wh, line, v(req, "Qty"), v(req, "LocationName"));
        if (added) wh.add("receiptline", line);
        return ClientResponse.ok();
    }

    /** Creates an OPEN receipt numbered after the highest one; answers Status 1 "Receipt R-n Created". */
    static ClientResponse newReceipt(ClientRequest req, Warehouse wh) {
        Map<String, String> customer = wh.first("customer", "CustomerName", v(req, "CustomerName"));
        if (customer == null) return ClientResponse.error("Unknown customer " + v(req, "CustomerName"));
        int last = 1000;
        for (Map<String, String> r : wh.rows("receipt")) {
            try { last = Math.max(last, Integer.parseInt(r.get("ReceiptNumber").replaceAll("\\D", ""))); }
            catch (RuntimeException e) { /* not numbered like R-n */ }
        }
        String number = "R-" + (last + 1);
        wh.add("receipt", row("ReceiptNumber", number, "CustomerName", customer.get("CustomerName"), "CustomerOrderNumber",
                v(req, "CustomerOrderNumber"), "CustomerPONumber", v(req, "CustomerPONumber"), "Status", "OPEN"));
        return ClientResponse.message("Receipt " + number + " Created", List.of(row("ReceiptNumber", number)));
    }

    /** Adds the scanned case (ReceiptQRScan) to the receipt as a received line. */
    static ClientResponse preReceipt(ClientRequest req, Warehouse wh) {
        Map<String, String> receipt = receipt(req, wh);
        if (receipt == null) return unknownReceipt(req);
        if (!v(req, "Qty").matches("\\d+(\\.\\d+)?")) return ClientResponse.error("Qty must be a number");
        Map<String, String> line = row("ReceiptNumber", receipt.get("ReceiptNumber"), "CustomerName", receipt.get("CustomerName"),
                "WarehouseSku", v(req, "WarehouseSku"), "QtyExpected", v(req, "Qty"));
        copy(req, line, "Asahi Lot#", "LotNumber", "Expiration Date", "ExpirationDate", "Catalog Code", "CatalogCode",
                "PalletId", "PalletId");
        receive(wh, line, v(req, "Qty"), v(req, "LocationName"));
        wh.add("receiptline", line);
        return ClientResponse.ok();
    }

    /** The line expecting ExpectedPalletID (within the customer/receipt when sent), with the location asked for. */
    static ClientResponse palletLookup(ClientRequest req, Warehouse wh) {
        List<String> kv = new ArrayList<>(List.of("PalletId", v(req, "ExpectedPalletID")));
        for (String k : List.of("CustomerName", "ReceiptNumber"))
            if (req.has(k)) { kv.add(k); kv.add(v(req, k)); }
        Map<String, String> l = wh.first("receiptline", kv.toArray(new String[0]));
        if (l == null) return ClientResponse.error("Pallet " + v(req, "ExpectedPalletID") + " is not expected");
        return ClientResponse.ok(List.of(row("ReceiptNumber", l.get("ReceiptNumber"), "CustomerName", l.get("CustomerName"),
                "WarehouseSku", l.get("WarehouseSku"), "Pallet Serial#", l.get("PalletSerial"), "Best By Date", l.get("BestByDate"),
                "LOT CODE", l.get("LotNumber"), "PalletId", l.get("PalletId"),
                "LocationName", req.has("LocationName") ? v(req, "LocationName") : l.get("LocationName"), "QtyExpected", l.get("QtyExpected"))));
    }

    private static void receive(Warehouse wh, Map<String, String> line, String qty, String location) {
        line.put("QtyReceived", qty);
        if (!location.isEmpty()) line.put("LocationName", location);
        if (!location.isEmpty() && !blank(line.get("PalletId")))
            wh.add("inventory", row("CustomerName", line.get("CustomerName"), "WarehouseSku", line.get("WarehouseSku"),
                    "PalletId", line.get("PalletId"), "LocationName", location, "Qty", qty));
    }

    private static Map<String, String> receipt(ClientRequest req, Warehouse wh) {
        return wh.first("receipt", "ReceiptNumber", v(req, "ReceiptNumber"), "CustomerName", v(req, "CustomerName"));
    }

    private static List<Map<String, String>> linesOf(Map<String, String> receipt, Warehouse wh) {
        return wh.find("receiptline", "ReceiptNumber", receipt.get("ReceiptNumber"), "CustomerName", receipt.get("CustomerName"));
    }

    private static ClientResponse unknownReceipt(ClientRequest req) {
        return ClientResponse.error("Receipt " + v(req, "ReceiptNumber") + " not found for customer " + v(req, "CustomerName"));
    }

    /** Copies the sent, non-blank parameters into the line: pairs of parameter name, column name. */
    private static void copy(ClientRequest req, Map<String, String> line, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            if (req.has(pairs[i])) line.put(pairs[i + 1], v(req, pairs[i]));
    }

    private static String v(ClientRequest req, String name) { return req.has(name) ? req.get(name).trim() : ""; }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static Map<String, String> row(String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return row;
    }
}
