package org.apache.tika.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the parsing library's metadata: names with their values, in the order added. */
public class Metadata {
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    public void add(String name, String value) {
        values.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }

    public String[] getValues(String name) {
        return values.getOrDefault(name, List.of()).toArray(new String[0]);
    }
}
