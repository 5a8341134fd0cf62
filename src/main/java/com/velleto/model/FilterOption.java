/*
 * Describes one filter choice by key, with a level, a result limit and a label; identity in sets
 * and maps rests on the key alone.
 */
package com.velleto.model;

public class FilterOption {
    private String key;
    /**
     * Level 2, limit 6 and an empty label apply until a setter is called, so label is never null
     * unless set to null.
     */
    private int level = 2;
    private int limit = 6;
    private String label = "";

    public int getLimit() {
        return limit;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Options with matching keys are equal whatever their level, limit or label; if either key is
     * null, the result is false.
     */
    @Override
    public boolean equals(Object obj) {
        if (key != null && ((FilterOption) obj).key != null) {
            return this.key.equals(((FilterOption) obj).key);
        }
        return false;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keyed options hash by key, consistent with equals, so a HashSet keeps one option per key;
     * keyless options fall back to identity hashing.
     */
    @Override
    public int hashCode() {
        if (this.key != null) {
            return key.hashCode();
        }
        return super.hashCode();
    }

}
