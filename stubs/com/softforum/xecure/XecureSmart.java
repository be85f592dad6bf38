// Stand-in for the xecure SDK's XecureSmart: keeps the attributes the app sets.
package com.softforum.xecure;

import java.util.HashMap;
import java.util.Map;

public class XecureSmart {
    private static final XecureSmart instance = new XecureSmart();
    private final Map<String, String> attributes = new HashMap<>();

    public static XecureSmart getInstance() { return instance; }

    public void SetAttribute(String name, String value) { attributes.put(name, value); }
}
