/*
 * Holder for one style and colour, with its per-size products and two totals, all kept as set.
 */
package au.com.garsaro.inventory.model;

import java.util.ArrayList;

/**
 * A style and colour on one row of an order, with a product per size.
 */
public class Style {
    private String styleNo;
    private String description;
    private String color;
    /**
     * Both totals are Strings set from outside. Nothing here derives them from productList or
     * keeps them equal to its sum, so they can disagree with the per-size products.
     */
    private String totalQuantity;
    private String totalScannedQuantity;
    private ArrayList<Product> productList;

    public String getStyleNo() {
        return styleNo;
    }

    public void setStyleNo(String styleNo) {
        this.styleNo = styleNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalScannedQuantity() {
        return totalScannedQuantity;
    }

    public void setTotalScannedQuantity(String totalScannedQuantity) {
        this.totalScannedQuantity = totalScannedQuantity;
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }
}
