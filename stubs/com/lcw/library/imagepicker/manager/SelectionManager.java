// Stand-in for the lcw image picker's SelectionManager: the paths picked so far.
package com.lcw.library.imagepicker.manager;

import java.util.ArrayList;

public class SelectionManager {
    private static final SelectionManager INSTANCE = new SelectionManager();
    private final ArrayList<String> paths = new ArrayList<>();

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public boolean addImageToSelectList(String path) {
        return !paths.contains(path) && paths.add(path);
    }

    public ArrayList<String> getSelectPaths() {
        return paths;
    }

    public void removeAll() {
        paths.clear();
    }
}
