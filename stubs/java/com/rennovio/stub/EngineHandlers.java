// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Requests named by the screens of screen.ini: combo boxes, printers, attributes, cycle counts, labels. */
public final class EngineHandlers {
    static final String RF = "com.rennovio.application.wms.request.rf.";
    public static final String COMBO = RF + "util.PopulateComboBoxRequest", ATTRIBUTES = RF + "util.PopulateSkuAttributesRequest",
            PRINTERS = RF + "print.GetPrinterList", PRINT = RF + "print.PrintLabelRequest",
            COUNT = RF + "inventory.CycleCountRequest", DO_COUNT = RF + "inventory.DoCycleCountRequest";

    private EngineHandlers() {}

    public static void register(StubServer s) {
        s.register(COMBO, EngineHandlers::combo);
        s.register(ATTRIBUTES, EngineHandlers::attributes);
        s.register(PRINTERS, EngineHandlers::printers);
        s.register(PRINT, EngineHandlers::print);
        s.register(COUNT, EngineHandlers::count);
        s.register(DO_COUNT, EngineHandlers::doCount);
    }

    /** Rows of table TableName whose criteria columns (every other parameter) hold the given values. */
    static ClientResponse combo(ClientRequest req, Warehouse wh) {
        if (!req.has("TableName")) return ClientResponse.error("TableName Is Required");
        List<String> kv = new ArrayList<>();
        req.params().forEach((k, v) -> {
            if (v != null && !k.equalsIgnoreCase("TableName") && !k.equalsIgnoreCase("DisplayCode")) { kv.add(k); kv.add(v); }
        });
        return ClientResponse.ok(wh.find(req.get("TableName"), kv.toArray(new String[0])));
    }

    /** Attribute definitions of the customer (and of the SKU, echoed so the client can key them), in AttributeOrder. */
    static ClientResponse attributes(ClientRequest req, Warehouse wh) {
        String sku = req.get("WarehouseSku");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : wh.find("attribute", "CustomerName", req.get("CustomerName"))) {
            if (a.get("WarehouseSku") != null && !a.get("WarehouseSku").equalsIgnoreCase(sku)) continue;
            Map<String, String> row = new LinkedHashMap<>(a);
            if (sku != null) row.put("WarehouseSku", sku);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(r.getOrDefault("AttributeOrder", "0"))));
        return ClientResponse.ok(rows);
    }

    static ClientResponse printers(ClientRequest req, Warehouse wh) {
        return ClientResponse.ok(wh.find("printer", "WarehouseName", req.get("WarehouseName"), "FacilityName", req.get("FacilityName")));
    }

    /** Records the label job (table printjob) for a known printer. */
    static ClientResponse print(ClientRequest req, Warehouse wh) {
        if (wh.first("printer", "PrinterName", req.get("PrinterName")) == null)
            return ClientResponse.error("Printer " + req.get("PrinterName") + " Not Found");
        Map<String, String> job = new LinkedHashMap<>(req.params());
        job.put("JobNumber", String.valueOf(wh.rows("printjob").size() + 1));
        wh.add("printjob", job);
        return ClientResponse.ok(List.of(job));
    }

    /**
     * A count of a pallet in a location. Unknown location: error; no pallet: more information (4); a pallet not in
     * the location: confirmation (3); a quantity other than the stock: discrepancy (1); a matching count: next (5)
     * with the next pallet of the location not yet counted, or complete (2) when none is left.
     */
    static ClientResponse count(ClientRequest req, Warehouse wh) {
        String loc = req.get("LocationName"), pallet = req.get("PalletId");
        if (wh.first("location", "LocationName", loc) == null) return ClientResponse.error("Location " + loc + " Not Found");
        Map<String, String> row = new LinkedHashMap<>(Map.of("LocationName", loc));
        if (!req.has("PalletId")) return ClientResponse.ok(List.of(row)).jobStatus(4);
        row.put("PalletId", pallet);
        row.put("Qty", req.get("Qty"));
        Map<String, String> inv = wh.first("inventory", "LocationName", loc, "PalletId", pallet);
        if (inv == null) return ClientResponse.ok(List.of(row)).jobStatus(3);
        row.put("CustomerName", inv.get("CustomerName"));
        row.put("WarehouseSku", inv.get("WarehouseSku"));
        if (!inv.get("Qty").equals(req.get("Qty")))
            return ClientResponse.message("Count " + req.get("Qty") + " Does Not Match, Please Recount", List.of(row)).jobStatus(1);
        record(req, wh);
        for (Map<String, String> next : wh.find("inventory", "LocationName", loc))
            if (wh.first("count", "LocationName", loc, "PalletId", next.get("PalletId")) == null) {
                Map<String, String> n = new LinkedHashMap<>(Map.of("LocationName", loc));
                for (String k : List.of("PalletId", "CustomerName", "WarehouseSku")) n.put(k, next.get(k));
                return ClientResponse.ok(List.of(n)).jobStatus(5);
            }
        return ClientResponse.message("Location " + loc + " Count Complete", List.of(Map.of("LocationName", loc))).jobStatus(2);
    }

    /** Accepts a count as the stock of the pallet in the location (adding the pallet when it was not there). */
    static ClientResponse doCount(ClientRequest req, Warehouse wh) {
        if (!req.has("Qty")) return ClientResponse.error("Qty Is Required");
        Map<String, String> inv = wh.first("inventory", "LocationName", req.get("LocationName"), "PalletId", req.get("PalletId"));
        if (inv != null) inv.put("Qty", req.get("Qty"));
        else wh.add("inventory", pick(req, "CustomerName", "WarehouseSku", "PalletId", "LocationName", "Qty"));
        return ClientResponse.ok(List.of(record(req, wh)));
    }

    private static Map<String, String> record(ClientRequest req, Warehouse wh) {
        Map<String, String> c = pick(req, "LocationName", "PalletId", "Qty", "UOM");
        c.put("UserName", String.valueOf(req.userName()));
        wh.add("count", c);
        return c;
    }

    private static Map<String, String> pick(ClientRequest req, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) if (req.get(k) != null) m.put(k, req.get(k));
        return m;
    }
}
