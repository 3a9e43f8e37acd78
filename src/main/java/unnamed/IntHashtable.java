/*
 * Looks up objects by int key in a fixed array of 11 buckets, each a chain of entries linked
 * through next.
 */
package unnamed;

public class IntHashtable {
    private HashEntry[] buckets = new HashEntry[11];

    public Object get(int key) {
        HashEntry[] buckets = this.buckets;
        // Clearing the sign bit keeps the index non-negative: key -1 becomes 0x7fffffff, which
        // lands in bucket 1.
        int hash = key & 0x7fffffff;
        HashEntry e = buckets[hash % buckets.length];
        while (e != null) {
            if (e.key == key) {
                return e.value;
            }
            e = e.next;
        }
        return null;
    }
}
