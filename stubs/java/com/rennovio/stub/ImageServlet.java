// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * ImageUploadServlet (protocol.md §1.5): a POSTed PNG whose named receipt, order, pallet, SKU or customer
 * exists is stored in table "image" (the keys, ImageType, Png = Base64 of the body) and answered 200.
 * Every request adds a row (Query, Status) to table "imagerequest".
 */
public final class ImageServlet {
    static final String PATH = "/enterprise/servlet/ImageUploadServlet";
    private static final String FACILITY = "warehouse:WarehouseName,FacilityName";
    /** Per ImageType 1..6: "table:Key,Key" rows that must exist, the keys taken from the query. */
    private static final String[][] CHECKS = {
            {"customer:CustomerName", "sku:CustomerName,WarehouseSku"},
            {FACILITY, "receipt:ReceiptNumber"},
            {FACILITY, "order:OrderNumber"},
            {FACILITY, "customer:CustomerName", "inventory:CustomerName,WarehouseSku,PalletId"},
            {FACILITY, "receipt:ReceiptNumber", "inventory:PalletId"},
            {FACILITY, "order:OrderNumber", "inventory:PalletId"}};
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private ImageServlet() {}

    public static void register(StubServer s) {
        s.route(PATH, ex -> {
            try {
                int status;
                try { status = upload(s, ex); } catch (RuntimeException e) { e.printStackTrace(); status = 400; }
                s.warehouse().add("imagerequest", Map.of("Query", String.valueOf(ex.getRequestURI().getRawQuery()), "Status", String.valueOf(status)));
                ex.sendResponseHeaders(status, -1);
            } finally {
                ex.close();
            }
        });
    }

    private static int upload(StubServer s, HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) return 405;
        Map<String, String> q = StubServer.params(ex);
        q.replaceAll((k, v) -> v.trim());
        if (!s.authenticated(q.get("UserName"), q.get("Password"))) return 403;
        int type = q.containsKey("ImageType") && q.get("ImageType").matches("[1-6]") ? Integer.parseInt(q.get("ImageType")) : 0;
        if (type == 0) return 400;
        Map<String, String> row = new LinkedHashMap<>(Map.of("ImageType", String.valueOf(type)));
        for (String check : CHECKS[type - 1]) {
            String[] keys = check.split("[:,]");
            List<String> kv = new ArrayList<>();
            for (String key : Arrays.copyOfRange(keys, 1, keys.length)) {
                if (q.getOrDefault(key, "").isEmpty()) return 400;
                kv.add(key);
                kv.add(q.get(key));
                row.put(key, q.get(key));
            }
            if (s.warehouse().first(keys[0], kv.toArray(new String[0])) == null) return 404;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length < PNG.length || !Arrays.equals(PNG, Arrays.copyOf(body, PNG.length))
                || ImageIO.read(new ByteArrayInputStream(body)) == null) return 415;
        row.put("Png", Base64.getEncoder().encodeToString(body));
        s.warehouse().add("image", row);
        return 200;
    }
}
