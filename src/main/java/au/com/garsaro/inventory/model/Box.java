/*
 * Plain holder for one box. Every value is a String that is stored and returned as given, with no
 * parsing or checks. The products list is kept by reference, so changes made through getProducts
 * show up in the box itself.
 */
package au.com.garsaro.inventory.model;

import java.util.ArrayList;

/**
 * A box of an order as the server lists it, with the products packed in it.
 */
public class Box {
    private String orderId;
    private String boxId;
    private String boxNo;
    private String boxName;
    private String boxSize;
    /**
     * The weight is kept as text; any conversion to a number is left to whoever reads it.
     */
    private String boxWeight;
    /**
     * Kept as text and set on its own; nothing here adds up the quantities of the products list.
     */
    private String boxScannedQty;
    private ArrayList<Product> products;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public String getBoxSize() {
        return boxSize;
    }

    public void setBoxSize(String boxSize) {
        this.boxSize = boxSize;
    }

    public String getBoxWeight() {
        return boxWeight;
    }

    public void setBoxWeight(String boxWeight) {
        this.boxWeight = boxWeight;
    }

    public String getBoxScannedQty() {
        return boxScannedQty;
    }

    public void setBoxScannedQty(String boxScannedQty) {
        this.boxScannedQty = boxScannedQty;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
