package io.lanrara.common.site.service.type;

/**
 * The kind of site an application or a scheduler row belongs to.
 */
public enum SiteType {
    ADMIN("ADMIN"),
    FRONT("FRONT");

    private final String type;

    /**
     * The type text equals the constant's name, e.g. ADMIN.
     */
    SiteType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
