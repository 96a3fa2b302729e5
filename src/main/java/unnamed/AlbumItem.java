/*
 * Holds one album's name, item count and cover image URL; the count starts at 0 unless one is
 * passed in, and incrementCount() lets a scan add items one by one.
 */
package unnamed;

public class AlbumItem {

    private String name;

    private int count;
    private String coverUrl;

    public AlbumItem() {
    }

    public AlbumItem(String name) {
        this.name = name;
    }

    public AlbumItem(String name, int count, String coverUrl) {
        this.name = name;
        this.count = count;
        this.coverUrl = coverUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Adds one per call; no upper bound is checked.
     */
    public void incrementCount() {
        count++;
    }

}
