// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Inventory requests (protocol.md §4, rf.inventory.*). */
public final class InventoryHandlers {
    public static final String INQUIRY = "com.rennovio.application.wms.request.rf.inventory.InventoryInquiryRequest";
    static final String[] COLUMNS = {"CustomerName", "WarehouseSku", "PalletId", "LocationName", "Qty"};

    private InventoryHandlers() {}

    public static void register(StubServer s) {
        s.register(INQUIRY, InventoryHandlers::inquiry);
    }

    /** Inventory rows of the customer, narrowed by the non-blank WarehouseSku/PalletId/LocationName; none ⇒ Status 0, no rows. */
    static ClientResponse inquiry(ClientRequest req, Warehouse wh) {
        List<String> kv = new ArrayList<>(List.of("CustomerName", req.has("CustomerName") ? req.get("CustomerName").trim() : ""));
        for (String k : List.of("WarehouseSku", "PalletId", "LocationName"))
            if (req.has(k)) { kv.add(k); kv.add(req.get(k).trim()); }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> inv : wh.find("inventory", kv.toArray(new String[0]))) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String c : COLUMNS) row.put(c, inv.getOrDefault(c, ""));
            rows.add(row);
        }
        return ClientResponse.ok(rows);
    }
}
