/*
 * Holds the bearer token and the endpoint URLs that the fragments post to. Each URL is URL_MAIN
 * with a script name appended. Customer and supplier endpoints come in pairs, and the fragments
 * pick the supplier one when the session reports a supplier user. All fields are public static and
 * non-final, and the derived URLs are built once when the class is initialised, so reassigning
 * URL_MAIN later does not change them.
 */
package au.com.garsaro.inventory.app;

public class AppConfig {

    /**
     * Sent as "Bearer " + TOKEN in the Authorization header of each request the fragments here
     * build.
     */
    public static String TOKEN = "YOUR_API_TOKEN";

    public static String URL_MAIN = "https://warehouse.example/";

    public static String LOGIN_URL = URL_MAIN + "rest-login-api.php";

    public static String FILTER_VALUES = URL_MAIN + "rest-filter-values.php";

    public static String ORDER_PICK_LIST = URL_MAIN + "rest-order-api.php";

    public static String ORDER_DETAIL = URL_MAIN + "rest-order-pick-api.php";

    public static String UPDATE_STATUS = URL_MAIN + "rest-update-order-pick-status-api.php";

    public static String SYNC_LIST = URL_MAIN + "rest-update-order-pick-quantity-api.php";

    public static String GET_BOX_LIST = URL_MAIN + "rest-box-type-api.php";

    public static String GET_PICKING_STATUS = URL_MAIN + "rest-get-order-picking-status.php";

    public static String GET_UPDATE_BOX_LIST = URL_MAIN + "rest-customer-order-box-no-api.php";

    public static String UPDATE_BOX_WEIGHT = URL_MAIN + "rest-customer-order-box-weight-update-api.php";

    public static String SUBMIT_SYNC_LOG = URL_MAIN + "rest-customer-request-response-log-api.php";

    // Supplier URL

    public static String SUPPLIER_ORDER_PICK_LIST = URL_MAIN + "rest-supplier-order-api.php";

    public static String SUPPLIER_ORDER_DETAIL = URL_MAIN + "rest-supplier-order-pick-api.php";

    public static String SUPPLIER_UPDATE_STATUS = URL_MAIN + "rest-supplier-update-order-pick-status-api.php";

    public static String SUPPLIER_SYNC_LIST = URL_MAIN + "rest-supplier-update-order-pick-quantity-api.php";

    /**
     * Resolves to the same script as GET_BOX_LIST, so both roles call one endpoint.
     */
    public static String SUPPLIER_GET_BOX_LIST = URL_MAIN + "rest-box-type-api.php";

    /**
     * Same script as GET_PICKING_STATUS.
     */
    public static String SUPPLIER_GET_PICKING_STATUS = URL_MAIN + "rest-get-order-picking-status.php";

    public static String GET_SUPPLIER_UPDATE_BOX_LIST = URL_MAIN + "rest-supplier-order-box-no-api.php";

    public static String SUPPLIER_UPDATE_BOX_WEIGHT = URL_MAIN + "rest-supplier-order-box-weight-update-api.php";

    public static String SUBMIT_SUPPLIER_SYNC_LOG = URL_MAIN + "rest-supplier-request-response-log-api.php";

}
