/*
 * Immutable pair of a tag string and an enabled flag, which only classes in this package can
 * create.
 */
package app.ads;

public class AdTag {
    private final String tag;
    private final boolean enabled;
    AdTag(String tag, boolean enabled){
        this.tag = tag;
        this.enabled = enabled;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
