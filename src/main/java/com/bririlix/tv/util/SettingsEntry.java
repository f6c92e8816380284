/*
 * Immutable pair of a setting's name and its stored text, one per row that SettingsStore reads
 * from its setting table.
 */
package com.bririlix.tv.util;

public class SettingsEntry {
    private String name;
    private String data;

    public SettingsEntry(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }
}
