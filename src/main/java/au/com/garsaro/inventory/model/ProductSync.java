/*
 * Flat record of how much of one order line went into one box. It repeats the order's id and
 * number and the box's id, number, name and weight on every record, so one record holds all it
 * needs without looking up its Box. All values are Strings kept as set.
 */
package au.com.garsaro.inventory.model;

/**
 * The quantity of one order line scanned into one box, as it is kept for sync.
 */
public class ProductSync {
    private String orderId;
    private String orderNo;
    /**
     * Names the order line, which one order can have many of. Together with the box fields, it
     * picks out the line-in-box pair that this record counts.
     */
    private String orderProductId;
    private String sku;
    /**
     * Kept as text. Two records for the same line in two different boxes carry separate
     * quantities, which are not summed here.
     */
    private String scannedQty;
    private String boxNo;
    private String boxId;
    private String boxName;
    private String boxWeight;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getScannedQty() {
        return scannedQty;
    }

    public void setScannedQty(String scannedQty) {
        this.scannedQty = scannedQty;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public String getBoxWeight() {
        return boxWeight;
    }

    public void setBoxWeight(String boxWeight) {
        this.boxWeight = boxWeight;
    }
}
