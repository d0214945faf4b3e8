package com.lorrelin.jinsha.object;

/**
 * A photo of the AR gallery: the spot (or puzzle) it belongs to, its file path, and whether it is
 * selected.
 */
public class GalleryObject {
    private int spotKeyId;
    private String filePath;
    private boolean selected;

    public GalleryObject(int spotKeyId, String path) {
        this.spotKeyId = spotKeyId;
        this.filePath = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
