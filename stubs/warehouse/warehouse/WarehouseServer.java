/*
 * Stand-in for the warehouse's REST server, which can't be had here: answers every PHP script that
 * the app calls (AppConfig), from state kept in memory. It loads users, labels, box types and
 * orders from a seed file at start, and the picks, boxes, weights and statuses that the app sends
 * change that state.
 *
 * Run: java -cp <class path> warehouse.WarehouseServer [port]   (see README; default port 8080,
 * or -Dwarehouse.port; seed file -Dwarehouse.seed, default stubs/warehouse-seed.json).
 */
package warehouse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the scripts over HTTP on the loopback address from state held in memory. The constructor
 * rebuilds each seeded order's boxes as an object keyed by box_no, whose items are keyed by
 * order_product_id and numbered from a running counter. Each request reaches handle, which checks
 * the Bearer token and passes the script name and body to the synchronized answer method. The
 * reply always goes out with status 200, whether success is true or false, and JSON or runtime
 * errors become a failed reply. Script names lose -supplier and -customer, so both variants share
 * one branch.
 */
public class WarehouseServer {

    private final HttpServer server;
    private final String token;
    private final JSONArray users;
    private final JSONArray labels;
    private final JSONArray boxTypes;
    /** order_id to order; each order keeps its "lines" and a "boxes" object keyed by box_no. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private int nextItemId = 1;

    public WarehouseServer(int port, String seedPath) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        token = seed.getString("token");
        users = seed.getJSONArray("users");
        labels = seed.getJSONArray("labels");
        boxTypes = seed.getJSONArray("box_types");
        JSONArray seedOrders = seed.getJSONArray("orders");
        for (int i = 0; i < seedOrders.length(); i++) {
            JSONObject order = seedOrders.getJSONObject(i);
            JSONArray seedBoxes = order.optJSONArray("boxes");
            JSONObject boxes = new JSONObject();
            for (int b = 0; seedBoxes != null && b < seedBoxes.length(); b++) {
                JSONObject seedBox = seedBoxes.getJSONObject(b);
                JSONObject box = box(boxes, seedBox.getString("box_no"), seedBox.getString("box_id"), seedBox.getString("box_weight"));
                JSONArray items = seedBox.getJSONArray("items");
                for (int k = 0; k < items.length(); k++) {
                    addItem(box, items.getJSONObject(k).getString("order_product_id"), items.getJSONObject(k).getInt("quantity"));
                }
            }
            order.put("boxes", boxes);
            orders.put(order.getString("order_id"), order);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("warehouse.port", 8080);
        WarehouseServer server = new WarehouseServer(port, System.getProperty("warehouse.seed", "stubs/warehouse-seed.json"));
        server.start();
        System.out.println("Warehouse stand-in listening on " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The entries that the log scripts have kept, oldest first. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer = fail("Unauthorized request.");
            } else {
                answer = answer(script, body);
            }
        } catch (JSONException | RuntimeException e) {
            answer = failQuietly("Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one script; each supplier script answers like its customer twin. */
    public synchronized JSONObject answer(String script, String body) throws JSONException {
        boolean supplier = script.contains("supplier");
        switch (script.replace("-supplier", "").replace("-customer", "")) {
            case "rest-login-api.php":
                return login(new JSONObject(body));
            case "rest-filter-values.php":
                return ok(new JSONObject().put("label", labels));
            case "rest-box-type-api.php":
                return ok(new JSONObject().put("boxInfo", boxTypes));
            case "rest-order-api.php":
                return orderList(new JSONObject(body), supplier);
            case "rest-get-order-picking-status.php":
                return pickingStatus(new JSONObject(body));
            case "rest-order-pick-api.php":
                return orderPick(new JSONObject(body), supplier);
            case "rest-update-order-pick-status-api.php":
                return updateStatus(new JSONObject(body));
            case "rest-update-order-pick-quantity-api.php":
                return syncPicks(new JSONArray(body));
            case "rest-order-box-no-api.php":
                return boxList(new JSONObject(body));
            case "rest-order-box-weight-update-api.php":
                return updateBox(new JSONObject(body));
            case "rest-request-response-log-api.php":
                JSONObject entry = new JSONObject(body);
                logs.add(entry);
                return ok(null).put("message", "Log saved.");
            default:
                return fail("Unknown script: " + script);
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equalsIgnoreCase(request.optString("email"))
                    && user.getString("password").equals(request.optString("password"))) {
                JSONObject customer = new JSONObject()
                        .put("customer_id", user.getString("customer_id"))
                        .put("full_name", user.getString("full_name"))
                        .put("email", user.getString("email"))
                        .put("is_supplier", user.getString("is_supplier"));
                return ok(new JSONObject().put("customer", customer));
            }
        }
        return fail("Incorrect email or password.");
    }

    private JSONObject orderList(JSONObject request, boolean supplier) throws JSONException {
        String status = request.getString("picking_status");
        JSONArray orderInfo = new JSONArray();
        for (JSONObject order : orders.values()) {
            String orderStatus = order.getString("picking_status");
            boolean statusMatches = status.equals("2") ? orderStatus.equals("2") || orderStatus.equals("3") : orderStatus.equals(status);
            if (statusMatches && matches(order, request) && (!supplier || ownedBy(order, request))) {
                orderInfo.put(header(order));
            }
        }
        return ok(new JSONObject().put("orderInfo", orderInfo));
    }

    private JSONObject pickingStatus(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optString("order_id"));
        if (order == null) {
            return fail("Order not found.");
        }
        String status = order.getString("picking_status");
        String pickingUser = order.getString("picking_userid");
        JSONObject answer = ok(null);
        if (status.equals("1") && !pickingUser.equals("0") && !pickingUser.equals(request.optString("customer_id"))) {
            return answer.put("status_code", 2).put("message", "Order picking is already in-process by " + userName(pickingUser) + " .");
        }
        if (status.equals("2") || status.equals("3")) {
            return answer.put("status_code", 3).put("message", "Order no. " + order.getString("order_no")
                    + " is already picked. Do you want to open it again?");
        }
        return answer.put("status_code", 1).put("message", "Do you want to start picking for order no. " + order.getString("order_no"));
    }

    private JSONObject orderPick(JSONObject request, boolean supplier) throws JSONException {
        JSONObject order = orders.get(request.optString("order_id"));
        if (order == null || (supplier && !ownedBy(order, request))) {
            return fail("Order not found.");
        }
        if (request.optString("picking_reset").equals("1")) {
            order.put("boxes", new JSONObject());
        }
        JSONObject info = header(order);
        JSONArray lines = new JSONArray();
        JSONArray orderLines = order.getJSONArray("lines");
        for (int i = 0; i < orderLines.length(); i++) {
            JSONObject line = new JSONObject(orderLines.getJSONObject(i).toString());
            if (!matches(line, request)) {
                continue;
            }
            JSONArray boxInfo = new JSONArray();
            int scanned = 0;
            JSONObject boxes = order.getJSONObject("boxes");
            for (String boxNo : keys(boxes)) {
                JSONObject box = boxes.getJSONObject(boxNo);
                JSONObject item = box.getJSONObject("items").optJSONObject(line.getString("order_product_id"));
                if (item != null) {
                    scanned += item.getInt("quantity");
                    boxInfo.put(new JSONObject()
                            .put("scaned_quantity", String.valueOf(item.getInt("quantity")))
                            .put("box_no", boxNo)
                            .put("box_id", box.getString("box_id"))
                            .put("box_name", boxType(box.getString("box_id")).optString("box_name"))
                            .put("box_weight", box.getString("box_weight")));
                }
            }
            lines.put(line.put("scaned_quantity", String.valueOf(scanned)).put("boxInfo", boxInfo));
        }
        info.put("orderInfo", lines);
        return ok(new JSONObject().put(supplier ? "supplierInfo" : "customerInfo", new JSONArray().put(info)));
    }

    private JSONObject updateStatus(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optString("order_id"));
        if (order == null) {
            return fail("Order not found.");
        }
        String status = request.getString("picking_status");
        order.put("picking_status", status);
        if (status.equals("1")) {
            order.put("picking_userid", request.getString("picking_userid"));
        }
        return ok(null).put("message", "Order no. " + order.getString("order_no") + " picking status updated.");
    }

    /** The orders named in the rows get exactly the boxes that the rows describe. */
    private JSONObject syncPicks(JSONArray rows) throws JSONException {
        Map<String, JSONObject> newBoxes = new LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject order = orders.get(row.optString("order_id"));
            if (order == null || line(order, row.optString("order_product_id")) == null) {
                return fail("Unknown order or order line in row " + (i + 1) + ".");
            }
            JSONObject boxes = newBoxes.computeIfAbsent(row.getString("order_id"), id -> new JSONObject());
            JSONObject box = box(boxes, row.getString("box_no"), row.getString("box_id"), row.getString("box_weight"));
            addItem(box, row.getString("order_product_id"), Integer.parseInt(row.getString("scaned_quantity")));
        }
        for (Map.Entry<String, JSONObject> entry : newBoxes.entrySet()) {
            JSONObject order = orders.get(entry.getKey());
            order.put("boxes", entry.getValue());
            if (order.getString("picking_status").equals("2")) {
                order.put("picking_status", "3");
            }
        }
        return ok(null).put("message", "Order picks synced.");
    }

    private JSONObject boxList(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optString("order_id"));
        if (order == null) {
            return fail("Order not found.");
        }
        JSONArray orderBoxInfo = new JSONArray();
        JSONObject boxes = order.getJSONObject("boxes");
        for (String boxNo : keys(boxes)) {
            JSONObject box = boxes.getJSONObject(boxNo);
            JSONObject type = boxType(box.getString("box_id"));
            JSONArray itemList = new JSONArray();
            int total = 0;
            JSONObject items = box.getJSONObject("items");
            for (String orderProductId : keys(items)) {
                JSONObject item = items.getJSONObject(orderProductId);
                JSONObject line = line(order, orderProductId);
                total += item.getInt("quantity");
                itemList.put(new JSONObject()
                        .put("id", item.getString("id"))
                        .put("order_product_id", orderProductId)
                        .put("style_name", line.getString("style_no"))
                        .put("color_name", line.getString("color"))
                        .put("size", line.getString("size"))
                        .put("quantity", String.valueOf(item.getInt("quantity"))));
            }
            orderBoxInfo.put(new JSONObject()
                    .put("order_id", order.getString("order_id"))
                    .put("box_id", box.getString("box_id"))
                    .put("box_no", boxNo)
                    .put("box_name", type.optString("box_name"))
                    .put("box_size", type.optString("box_size"))
                    .put("box_weight", box.getString("box_weight"))
                    .put("total_scaned_quantity", String.valueOf(total))
                    .put("box_item_list", itemList));
        }
        return ok(new JSONObject().put("orderBoxInfo", orderBoxInfo));
    }

    private JSONObject updateBox(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optString("order_id"));
        JSONObject box = order == null ? null : order.getJSONObject("boxes").optJSONObject(request.optString("box_no"));
        if (box == null) {
            return fail("Box not found.");
        }
        box.put("box_id", request.getString("box_id")).put("box_weight", request.getString("box_weight"));
        JSONArray boxItems = request.optJSONArray("box_item");
        for (int i = 0; boxItems != null && i < boxItems.length(); i++) {
            JSONObject change = boxItems.getJSONObject(i);
            JSONObject item = box.getJSONObject("items").optJSONObject(change.getString("order_product_id"));
            if (item != null && item.getString("id").equals(change.getString("id"))) {
                item.put("quantity", Integer.parseInt(change.getString("quantity")));
            }
        }
        return ok(null).put("message", "Box no. " + request.getString("box_no") + " updated.");
    }

    /** "0" for a label or season means any. */
    private static boolean matches(JSONObject order, JSONObject request) throws JSONException {
        String labelId = request.optString("label_id", "0");
        String seasonId = request.optString("season_id", "0");
        return (labelId.equals("0") || labelId.equals(order.getString("label_id")))
                && (seasonId.equals("0") || seasonId.equals(order.getString("season_id")));
    }

    private static boolean ownedBy(JSONObject order, JSONObject request) {
        return order.optString("supplier_id").equals(request.optString("supplier_id"));
    }

    private JSONObject header(JSONObject order) throws JSONException {
        int quantity = 0;
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            quantity += Integer.parseInt(lines.getJSONObject(i).getString("quantity"));
        }
        int scanned = 0;
        JSONObject boxes = order.getJSONObject("boxes");
        for (String boxNo : keys(boxes)) {
            JSONObject items = boxes.getJSONObject(boxNo).getJSONObject("items");
            for (String orderProductId : keys(items)) {
                scanned += items.getJSONObject(orderProductId).getInt("quantity");
            }
        }
        JSONObject header = new JSONObject();
        for (String key : new String[]{"order_id", "order_no", "account_no", "delivery_date", "order_date",
                "account_name", "total_amount", "picking_status", "picking_userid"}) {
            header.put(key, order.getString(key));
        }
        return header.put("total_quantity", String.valueOf(quantity))
                .put("total_scaned_quantity", String.valueOf(scanned))
                .put("picking_user_name", userName(order.getString("picking_userid")));
    }

    private JSONObject box(JSONObject boxes, String boxNo, String boxId, String weight) throws JSONException {
        JSONObject box = boxes.optJSONObject(boxNo);
        if (box == null) {
            box = new JSONObject().put("items", new JSONObject());
            boxes.put(boxNo, box);
        }
        return box.put("box_id", boxId).put("box_weight", weight);
    }

    private void addItem(JSONObject box, String orderProductId, int quantity) throws JSONException {
        JSONObject items = box.getJSONObject("items");
        JSONObject item = items.optJSONObject(orderProductId);
        if (item == null) {
            item = new JSONObject().put("id", String.valueOf(nextItemId++)).put("quantity", 0);
            items.put(orderProductId, item);
        }
        item.put("quantity", item.getInt("quantity") + quantity);
    }

    private static JSONObject line(JSONObject order, String orderProductId) throws JSONException {
        return find(order.getJSONArray("lines"), "order_product_id", orderProductId);
    }

    private JSONObject boxType(String id) throws JSONException {
        JSONObject type = find(boxTypes, "id", id);
        return type == null ? new JSONObject() : type;
    }

    private String userName(String customerId) throws JSONException {
        JSONObject user = find(users, "customer_id", customerId);
        return user == null ? "" : user.getString("full_name");
    }

    /** The first entry whose key holds the value, or null. */
    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** Keys in a stable order: numbers by value, so box 10 follows box 9. */
    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        keys.sort((a, b) -> {
            try {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        });
        return keys;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("success", true);
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static JSONObject failQuietly(String message) {
        try {
            return fail(message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
