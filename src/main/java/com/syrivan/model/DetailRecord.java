package com.syrivan.model;

/**
 * A file with its size and location. A ticket attachment is kept in it: the attachment id as
 * level, refer_id as width, the type as height, the thumbnail URL as path, the extension as
 * mimeType and the creation time (Unix seconds) as sizeBytes. An empty path means no image.
 */
public class DetailRecord {

    public int level = 0;
    public String name = "";
    public int width = 0;
    public int height = 0;
    public String path = "";
    public String mimeType = "";
    public long sizeBytes = 0;
}
