/*
 * Plain holder for one order. Each field is a String that is stored and returned exactly as set,
 * with no parsing, defaults or validation. A field that was never set reads back as null. The
 * quantities and the amount are therefore text, and any arithmetic on them has to parse them
 * first.
 */
package au.com.garsaro.inventory.model;

/**
 * An order as the order lists and the order screen read it from the server.
 */
public class Order {
    /**
     * Not the same as orderNo: one is the order's id and the other its number, and each has its
     * own getter and setter.
     */
    private String orderId;
    private String orderNo;
    private String accountNo;
    private String name;
    private String deliveryDate;
    private String orderDate;
    /**
     * Nothing here keeps qty and scannedQuantity in step or checks one against the other; each
     * holds whatever its setter was last given.
     */
    private String qty;
    private String scannedQuantity;
    private String amount;
    /**
     * Any string is accepted; no set of allowed statuses is enforced in this class.
     */
    private String pickingStatus;
    /**
     * The picking user's name and id are set separately, so nothing guarantees that they describe
     * the same user.
     */
    private String pickingUserName;
    private String pickingUserId;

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

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getScannedQuantity() {
        return scannedQuantity;
    }

    public void setScannedQuantity(String scannedQuantity) {
        this.scannedQuantity = scannedQuantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPickingStatus() {
        return pickingStatus;
    }

    public void setPickingStatus(String pickingStatus) {
        this.pickingStatus = pickingStatus;
    }

    public String getPickingUserName() {
        return pickingUserName;
    }

    public void setPickingUserName(String pickingUserName) {
        this.pickingUserName = pickingUserName;
    }

    public String getPickingUserId() {
        return pickingUserId;
    }

    public void setPickingUserId(String pickingUserId) {
        this.pickingUserId = pickingUserId;
    }
}
