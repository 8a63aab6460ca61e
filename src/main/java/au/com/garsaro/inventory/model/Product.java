/*
 * Plain mutable holder for one product line, with no logic beyond getters and setters. Quantities,
 * price and ids are all kept as Strings, so any numeric parsing or comparison is up to the
 * callers. Each field stays null (or false for allowMoreScan) until its setter is called.
 */
package au.com.garsaro.inventory.model;

import java.util.ArrayList;

public class Product {
    private String id;
    private String sku;
    private String size;
    /**
     * Kept as text, so comparing it with scannedQuantity needs parsing by the caller; for example
     * "10" and "9" compare the wrong way as strings.
     */
    private String quantity;
    private String scannedQuantity;
    private String price;
    private String storyId;
    private String styleNo;
    private String storyName;
    private String orderProductId;
    private String boxNo;
    private String rowNo;
    /**
     * Defaults to false when no setter has run.
     */
    private boolean allowMoreScan;
    private String colorId;
    /**
     * Null until setProductSyncs is called. The getter returns this same list object, not a copy,
     * so a caller that adds or removes entries changes this product.
     */
    private ArrayList<ProductSync> productSyncs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getScannedQuantity() {
        return scannedQuantity;
    }

    public void setScannedQuantity(String scannedQuantity) {
        this.scannedQuantity = scannedQuantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getStyleNo() {
        return styleNo;
    }

    public void setStyleNo(String styleNo) {
        this.styleNo = styleNo;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public String getRowNo() {
        return rowNo;
    }

    public void setRowNo(String rowNo) {
        this.rowNo = rowNo;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public ArrayList<ProductSync> getProductSyncs() {
        return productSyncs;
    }

    public void setProductSyncs(ArrayList<ProductSync> productSyncs) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up here.
        this.productSyncs = productSyncs;
    }

    public boolean isAllowMoreScan() {
        return allowMoreScan;
    }

    public void setAllowMoreScan(boolean allowMoreScan) {
        this.allowMoreScan = allowMoreScan;
    }
}
