/*
 * Stand-in for the platform: the type of a sub-entry's rows (an entry inside an entry row).
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
