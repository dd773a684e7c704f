/*
 * Stores one rectangle's x, y, width and height in the rect table, which Phone and Website
 * reference through a foreign column.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rect")
public class PRect {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int x;

    @DatabaseField
    private int y;

    @DatabaseField
    private int width;

    @DatabaseField
    private int height;
}
