/*
 * Test helper that starts the warehouse test server and redirects the app's server URLs to it.
 * start launches the server, publishes its URL in the warehouse.url system property and then
 * rewrites AppConfig. pointAppConfig can also be called on its own when that property was given
 * from outside.
 */
package au.com.garsaro.inventory;

import au.com.garsaro.inventory.app.AppConfig;

import java.lang.reflect.Field;

import warehouse.WarehouseServer;

/**
 * Starts the warehouse stand-in on a free loopback port, and points AppConfig's URLs at the
 * address in the warehouse.url setting.
 */
public final class TestWarehouse {

    private TestWarehouse() {
    }

    public static WarehouseServer start() throws Exception {
        // Port 0 lets the server take any free port. The seed file comes from warehouse.seed, with
        // a default path if that property is unset.
        WarehouseServer server = new WarehouseServer(0, System.getProperty("warehouse.seed", "stubs/warehouse-seed.json"));
        server.start();
        System.setProperty("warehouse.url", server.url());
        pointAppConfig();
        return server;
    }

    public static void pointAppConfig() throws IllegalAccessException {
        String url = System.getProperty("warehouse.url");
        // With no URL set, AppConfig keeps its own addresses.
        if (url == null) {
            return;
        }
        // URL_MAIN is read once before the loop because URL_MAIN is itself rewritten inside it.
        // Each public static String field that begins with that base gets the new URL followed by
        // the same remaining path. Calling this again later matches the previous server's URL.
        // Field.set needs these fields to be non-final.
        String main = AppConfig.URL_MAIN;
        for (Field field : AppConfig.class.getFields()) {
            Object value = field.get(null);
            if (value instanceof String && ((String) value).startsWith(main)) {
                field.set(null, url + ((String) value).substring(main.length()));
            }
        }
    }
}
