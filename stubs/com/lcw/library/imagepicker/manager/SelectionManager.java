// Stand-in for the lcw image picker's SelectionManager: the paths picked so far.
package com.lcw.library.imagepicker.manager;

import java.util.ArrayList;

public class SelectionManager {
    private static final SelectionManager INSTANCE = new SelectionManager();
    private final ArrayList<String> paths = new ArrayList<>();

    public static SelectionManager b() {
        return INSTANCE;
    }

    public boolean a(String path) {
        return !paths.contains(path) && paths.add(path);
    }

    public ArrayList<String> c() {
        return paths;
    }

    public void e() {
        paths.clear();
    }
}
