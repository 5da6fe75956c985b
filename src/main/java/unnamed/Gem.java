/*
 * Mutable board cell holding a gem type and a cleared flag; setting a type resets cleared.
 */
package unnamed;

public final class Gem {
    public int gemType = -1;
    public boolean cleared = false;

    public final void setGemType(int gemType) {
        this.gemType = gemType;
        this.cleared = false;
    }
}
