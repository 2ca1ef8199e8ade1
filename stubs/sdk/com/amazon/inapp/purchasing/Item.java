// Stand-in for an item of Amazon's in-app purchasing SDK v1 catalogue.
package com.amazon.inapp.purchasing;

public class Item
{
    private final String sku;
    private final String title;
    private final String description;

    public Item(String sku, String title, String description)
    {
        this.sku = sku;
        this.title = title;
        this.description = description;
    }

    public String getSku() { return sku; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }
}
