package com.alvavex.svenbenny.billing;

/**
 * One product as the store knows it: its SKU, its type (0 issue, 1 subscription) and the price the
 * store shows for it (null until the store has answered a query).
 */
public class ProductRecord {
    public String productIdentifier;
    public int productType;
    public String price;

    public ProductRecord(String sku, int type) {
        productIdentifier = sku;
        productType = type;
    }
}
