package com.transsion.onekeytransfer.bean;

/**
 * One line of the transfer list: a file's path, size, type and name. Every getter is a JSON key on
 * the wire, read back by fastjson through the no-arg constructor and the setters.
 */
public class FileInfo {
    private String path;
    private long size;
    private int type;
    private String name;

    /**
     * fastjson needs this constructor: it builds the object empty and then calls each setter.
     */
    public FileInfo() {

    }

    /**
     * Renaming a getter or setter renames its JSON key, which both phones must agree on.
     */
    public FileInfo(String path, long size, int type, String name) {
        this.path = path;
        this.size = size;
        this.type = type;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
