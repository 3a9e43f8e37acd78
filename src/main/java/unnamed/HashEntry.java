package unnamed;

/**
 * An int -> object entry.
 */
class HashEntry {
    int key;
    Object value;
    /**
     * Next entry in the same bucket; null ends the chain.
     */
    HashEntry next;
}
