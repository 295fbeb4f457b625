package com.vansuita.pickimage.bean;

/**
 * Stand-in for PickImage's PickResult: the path of the file that holds the picked image.
 */
public class PickResult {

    private final String path;

    public PickResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
