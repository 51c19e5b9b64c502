/*
 * A drawer menu entry whose equality and hash depend only on its tag, compared without regard to
 * case.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the drawer's menu, known by its tag.
 */
public class MenuInfo {
    @Expose
    @SerializedName("tag")
    private String tag;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Built this way, only the tag is set and getName returns null.
     */
    public MenuInfo(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // A null tag never equals anything, not even another entry with a null tag.
        return o instanceof MenuInfo && tag != null && tag.equalsIgnoreCase(((MenuInfo) o).tag);
    }

    @Override
    public int hashCode() {
        // Lowercasing before hashing keeps the hash consistent with the case-insensitive equals,
        // so "Home" and "HOME" land in the same bucket.
        return tag == null ? 0 : tag.toLowerCase().hashCode();
    }
}
