// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Inventory requests (protocol.md §4, rf.inventory.*). */
public final class InventoryHandlers {
    public static final String INQUIRY = "com.rennovio.application.wms.request.rf.inventory.InventoryInquiryRequest";
    public static final String MOVE = "com.rennovio.application.wms.request.rf.inventory.MoveByIdRequest";
    static final String[] COLUMNS = {"CustomerName", "WarehouseSku", "PalletId", "LocationName", "Qty", "UOM"};

    private InventoryHandlers() {}

    public static void register(StubServer s) {
        s.register(INQUIRY, InventoryHandlers::inquiry);
        s.register(MOVE, InventoryHandlers::move);
    }

    /**
     * Both moves come as MoveByIdRequest: StandardMoveRequest's builder also sends Qty and LocationName.
     * Shape 1 (PalletId ToLocationName) moves every row of the pallet ⇒ Status 1 "Move Complete".
     * Shape 2 moves Qty of the customer's row at PalletId/LocationName onto ToPalletId (blank: same pallet)
     * at ToLocationName ⇒ Status 0. Unknown pallet or location, or too much ⇒ Status 2 + message.
     */
    static ClientResponse move(ClientRequest req, Warehouse wh) {
        String pallet = val(req, "PalletId"), to = val(req, "ToLocationName");
        synchronized (wh) {
            Map<String, String> loc = wh.first("location", "LocationName", to);
            if (req.get("Qty") == null) {
                List<Map<String, String>> rows = wh.find("inventory", "PalletId", pallet);
                if (rows.isEmpty()) return ClientResponse.error("Pallet " + pallet + " Not Found");
                if (loc == null) return ClientResponse.error("Location " + to + " Not Found");
                for (Map<String, String> r : rows) r.put("LocationName", loc.get("LocationName"));
                return ClientResponse.message("Move Complete", null);
            }
            if (loc == null) return ClientResponse.error("Location " + to + " Not Found");
            to = loc.get("LocationName");
            String customer = val(req, "CustomerName"), from = val(req, "LocationName");
            Map<String, String> src = wh.first("inventory", "CustomerName", customer, "PalletId", pallet, "LocationName", from);
            if (src == null) return ClientResponse.error("Pallet " + pallet + " Not Found At " + from);
            BigDecimal qty, have = new BigDecimal(src.get("Qty"));
            try { qty = new BigDecimal(val(req, "Qty")); } catch (NumberFormatException e) { qty = BigDecimal.ZERO; }
            if (qty.signum() <= 0) return ClientResponse.error("Invalid Qty " + val(req, "Qty"));
            if (qty.compareTo(have) > 0) return ClientResponse.error("Only " + src.get("Qty") + " On Pallet " + pallet);
            String toPallet = val(req, "ToPalletId").isEmpty() ? src.get("PalletId") : val(req, "ToPalletId");
            if (qty.compareTo(have) == 0) wh.rows("inventory").remove(src);
            else src.put("Qty", have.subtract(qty).stripTrailingZeros().toPlainString());
            Map<String, String> dst = wh.first("inventory", "CustomerName", customer, "WarehouseSku", src.get("WarehouseSku"),
                    "PalletId", toPallet, "LocationName", to);
            if (dst != null) dst.put("Qty", new BigDecimal(dst.get("Qty")).add(qty).stripTrailingZeros().toPlainString());
            else wh.add("inventory", Map.of("CustomerName", src.get("CustomerName"), "WarehouseSku", src.get("WarehouseSku"),
                    "PalletId", toPallet, "LocationName", to, "Qty", qty.stripTrailingZeros().toPlainString()));
            return ClientResponse.ok();
        }
    }

    private static String val(ClientRequest req, String name) { return req.has(name) ? req.get(name).trim() : ""; }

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
