/*
 * Lists build flavors with their string keys. current() returns the first constant whose match()
 * is true; since match() compares only against "dwpr", current() always returns DWPR, and the
 * BACCHUS fallback is never reached with this match().
 */
package cn.com.solvovex.bacchus.utils;

public enum Flavor {
    KXB( "kxb"),
    KXB_BETA("kxbBeta"),
    NYMPH( "nymph"),
    NYMPHT("nympht"),
    YYT( "yyt"),
    BACCHUS( "bacchus"),
    SALESOA("salesoa"),
    SALESOA_YANSHI("salesoaYanshi"),
    DWPR("dwpr");
    private String flavor;

    Flavor(String flavor) {
        if (flavor == null) {
            throw new NullPointerException("flavor can't be null");
        } else {
            this.flavor = flavor;
        }
    }

    public static Flavor current() {
        Flavor[] flavors = Flavor.values();
        int length = flavors.length;

        Flavor flavor;
        for(int i = 0; i < length; ++i) {
            flavor = flavors[i];
            if (flavor.match()) {
                return flavor;
            }
        }
        flavor = BACCHUS;
        return flavor;
    }

    @SuppressWarnings("all")
    public boolean match() {
        return "dwpr".equals(this.flavor);
    }

}
