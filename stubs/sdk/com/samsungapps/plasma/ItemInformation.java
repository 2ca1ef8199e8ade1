// Stand-in for an item of an item group in Samsung's in-app purchase SDK (Plasma).
package com.samsungapps.plasma;

public class ItemInformation
{
    private final String itemId;
    private final String itemName;
    private final String itemDescription;

    public ItemInformation(String itemId, String itemName, String itemDescription)
    {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDescription = itemDescription;
    }

    public String getItemId() { return itemId; }

    public String getItemName() { return itemName; }

    public String getItemDescription() { return itemDescription; }
}
