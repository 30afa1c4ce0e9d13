/*
 * Extends FileTypeInfo with an isTransfer status code and keeps the type, size and count fields
 * unchanged. The public static ints give status values 0 through 8.
 */
package com.transsion.onekeytransfer.bean;

import java.io.Serializable;

public class ListTypeItem extends FileTypeInfo implements Serializable {
    public static int PREPARE = 0;
    public static int UN_TRANSFER = 1;
    public static int TRANSFERING = 2;
    public static int TRANSFERED = 3;
    public static int TRANSFER_FAIL = 4;
    public static int INSTALLING = 5;
    public static int INSTALL_FAIL = 6;
    public static int INSTALLED = 7;
    public static int CANALE = 8;

    /**
     * Status code stored exactly as passed in, with no check against the constants above.
     */
    int isTransfer;

    public ListTypeItem(int type, long size, int count, int isTransfer) {
        super(type, size, count);
        this.isTransfer = isTransfer;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }
}
