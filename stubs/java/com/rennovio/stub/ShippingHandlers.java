// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shipping requests (protocol.md §4, rf.shipping.*) on the tables order (OrderNumber CustomerName Status),
 * pick (OrderNumber CustomerName WarehouseSku CustomerLotReference FromPalletId FromLocationName QtyRequested
 * QtyPicked, plus ToPalletId ToLocationName Loaded once picked) and inventory.
 * An order is Open until all its picks are done (then Picked), and Shipped after DoDirectedShipRequest.
 */
public final class ShippingHandlers {
    static final String P = "com.rennovio.application.wms.request.rf.shipping.";
    static final String NO_NEW_PICKS = "Pick Completed Successfully - No New Picks Found";

    private ShippingHandlers() {}

    public static void register(StubServer s) {
        s.register(P + "GetOrdersRequest", (r, wh) -> orders(r, wh, o -> !"Shipped".equalsIgnoreCase(o.get("Status"))));
        s.register(P + "GetOrdersToShipRequest", (r, wh) -> orders(r, wh, o -> "Picked".equalsIgnoreCase(o.get("Status"))));
        s.register(P + "GetOrdersToLoadRequest", (r, wh) -> orders(r, wh, o -> "Picked".equalsIgnoreCase(o.get("Status"))
                && picks(wh, o).stream().anyMatch(p -> !"Y".equals(p.get("Loaded")))));
        s.register(P + "GetPicksRequest", ShippingHandlers::getPicks);
        s.register(P + "DoDirectedPickRequest", ShippingHandlers::pick);
        s.register(P + "DoDirectedShipRequest", ShippingHandlers::ship);
        s.register(P + "GetPicksToLoadRequest", ShippingHandlers::picksToLoad);
        s.register(P + "DoDirectedLoadRequest", ShippingHandlers::load);
    }

    /** One Result with OrderNumber per order of the customer that passes the filter. */
    static ClientResponse orders(ClientRequest req, Warehouse wh, java.util.function.Predicate<Map<String, String>> filter) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> o : wh.find("order", "CustomerName", trim(req.get("CustomerName"))))
            if (filter.test(o)) rows.add(Map.of("OrderNumber", o.get("OrderNumber")));
        return ClientResponse.ok(rows);
    }

    /** The open picks (QtyPicked below QtyRequested) of an order. */
    static ClientResponse getPicks(ClientRequest req, Warehouse wh) {
        Map<String, String> order = order(req, wh);
        if (order == null) return unknownOrder(req);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : picks(wh, order))
            if (qty(p, "QtyPicked") < qty(p, "QtyRequested")) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String c : List.of("OrderNumber", "WarehouseSku", "CustomerLotReference", "FromPalletId", "FromLocationName", "QtyRequested"))
                    row.put(c, p.getOrDefault(c, ""));
                rows.add(row);
            }
        return ClientResponse.ok(rows);
    }

    /** Records QtyPicked on the open pick of that SKU (and pallet, when sent) and moves the stock to the to-pallet/location. */
    static ClientResponse pick(ClientRequest req, Warehouse wh) {
        Map<String, String> order = order(req, wh);
        if (order == null) return unknownOrder(req);
        String sku = trim(req.get("WarehouseSku")), pallet = trim(req.get("PalletId"));
        Map<String, String> pick = null;
        for (Map<String, String> p : picks(wh, order))
            if (p.get("WarehouseSku").equalsIgnoreCase(sku) && qty(p, "QtyPicked") < qty(p, "QtyRequested")
                    && (pallet.isEmpty() || pallet.equalsIgnoreCase(p.get("FromPalletId")))) { pick = p; break; }
        if (pick == null) return ClientResponse.error("Pallet " + pallet + " SKU " + sku + " Not On Order " + order.get("OrderNumber"));
        int picked;
        try { picked = Integer.parseInt(trim(req.get("QtyPicked"))); } catch (NumberFormatException e) { return ClientResponse.error("Invalid Quantity"); }
        int open = qty(pick, "QtyRequested") - qty(pick, "QtyPicked");
        if (picked <= 0 || picked > open) return ClientResponse.error("Quantity " + picked + " Exceeds Open Quantity " + open);
        String from = pick.get("FromPalletId");
        Map<String, String> stock = wh.first("inventory", "CustomerName", order.get("CustomerName"), "WarehouseSku", sku, "PalletId", from);
        if (stock == null || qty(stock, "Qty") < picked) return ClientResponse.error("Pallet " + from + " Has Not Enough Stock");
        String toPallet = req.has("ToPalletId") ? trim(req.get("ToPalletId")) : from;
        String toLocation = req.has("ToLocationName") ? trim(req.get("ToLocationName")) : stock.get("LocationName");
        stock.put("Qty", String.valueOf(qty(stock, "Qty") - picked));
        if (qty(stock, "Qty") == 0) wh.rows("inventory").remove(stock);
        Map<String, String> target = wh.first("inventory", "CustomerName", order.get("CustomerName"), "WarehouseSku", sku,
                "PalletId", toPallet, "LocationName", toLocation);
        if (target != null) target.put("Qty", String.valueOf(qty(target, "Qty") + picked));
        else wh.add("inventory", Map.of("CustomerName", order.get("CustomerName"), "WarehouseSku", sku, "PalletId", toPallet,
                "LocationName", toLocation, "Qty", String.valueOf(picked)));
        pick.put("QtyPicked", String.valueOf(qty(pick, "QtyPicked") + picked));
        pick.put("ToPalletId", toPallet);
        pick.put("ToLocationName", toLocation);
        boolean done = picks(wh, order).stream().allMatch(p -> qty(p, "QtyPicked") >= qty(p, "QtyRequested"));
        if (done) order.put("Status", "Picked");
        return ClientResponse.message(done ? NO_NEW_PICKS : "Pick Completed Successfully", List.of());
    }

    /** Ships a Picked order and keeps the seal, equipment and temperature values that were sent. */
    static ClientResponse ship(ClientRequest req, Warehouse wh) {
        Map<String, String> order = wh.first("order", "OrderNumber", trim(req.get("OrderNumber")));
        if (order == null) return unknownOrder(req);
        if (!"Picked".equalsIgnoreCase(order.get("Status")))
            return ClientResponse.error("Order " + order.get("OrderNumber") + " Is " + order.get("Status") + ", Not Picked");
        order.put("Status", "Shipped");
        for (String k : List.of("SealNumberOne", "SealNumberTwo", "EquipmentNumber", "Temperature"))
            if (req.get(k) != null) order.put(k, req.get(k));
        return ClientResponse.message("Order Shipped Successfully", List.of());
    }

    /** One Result: the first picked pallet of the order not yet loaded, where it stands now. */
    static ClientResponse picksToLoad(ClientRequest req, Warehouse wh) {
        Map<String, String> order = order(req, wh);
        if (order == null) return unknownOrder(req);
        for (Map<String, String> p : picks(wh, order))
            if (p.get("ToPalletId") != null && !"Y".equals(p.get("Loaded")))
                return ClientResponse.ok(List.of(Map.of("OrderNumber", p.get("OrderNumber"), "FromPalletId", p.get("ToPalletId"),
                        "FromLocationName", p.get("ToLocationName"), "QtyRequested", p.get("QtyPicked"))));
        return ClientResponse.ok();
    }

    /** Moves every inventory row of a picked pallet of the order to LoadToLocationName. */
    static ClientResponse load(ClientRequest req, Warehouse wh) {
        Map<String, String> order = wh.first("order", "OrderNumber", trim(req.get("OrderNumber")));
        if (order == null) return unknownOrder(req);
        String pallet = trim(req.get("PalletId")), location = trim(req.get("LoadToLocationName"));
        List<Map<String, String>> picks = wh.find("pick", "OrderNumber", order.get("OrderNumber"), "ToPalletId", pallet);
        if (pallet.isEmpty() || picks.isEmpty()) return ClientResponse.error("Pallet " + pallet + " Not On Order " + order.get("OrderNumber"));
        if (location.isEmpty()) return ClientResponse.error("Enter a Load To Location");
        int onPallet = picks.stream().mapToInt(p -> qty(p, "QtyPicked")).sum();
        if (req.has("QtyPicked") && qty(req.params(), "QtyPicked") > onPallet)
            return ClientResponse.error("Quantity " + req.get("QtyPicked") + " Exceeds Pallet Quantity " + onPallet);
        for (Map<String, String> inv : wh.find("inventory", "CustomerName", order.get("CustomerName"), "PalletId", pallet))
            inv.put("LocationName", location);
        for (Map<String, String> p : picks) p.put("Loaded", "Y");
        return ClientResponse.ok();
    }

    private static Map<String, String> order(ClientRequest req, Warehouse wh) {
        return wh.first("order", "OrderNumber", trim(req.get("OrderNumber")), "CustomerName", trim(req.get("CustomerName")));
    }

    private static List<Map<String, String>> picks(Warehouse wh, Map<String, String> order) {
        return wh.find("pick", "OrderNumber", order.get("OrderNumber"), "CustomerName", order.get("CustomerName"));
    }

    private static ClientResponse unknownOrder(ClientRequest req) {
        return ClientResponse.error("Order " + trim(req.get("OrderNumber")) + " Not Found");
    }

    private static int qty(Map<String, String> row, String key) {
        try { return (int) Double.parseDouble(trim(row.get(key))); } catch (NumberFormatException e) { return 0; }
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }
}
