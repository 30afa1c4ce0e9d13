/*
 * Serializable holder for a type code, a byte size and an item count, with plain getters and
 * setters. toString prints all three fields, and a no-argument constructor leaves them at zero.
 */
package com.transsion.onekeytransfer.bean;

import java.io.Serializable;

public class FileTypeInfo implements Serializable {
    int type;
    long size;
    int count;

    public FileTypeInfo(){

    }
    public FileTypeInfo(int type, long size, int count){
        this.type = type;
        this.size = size;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String toString(){
        return "FileTypeInfo{type="+type+", size="+size+", count="+count+"}";
    }
}
