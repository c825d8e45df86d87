package com.dradenix.storage;

/**
 * General constrains are defined here.<p> 以下参数可自行设置
 * <code>storageFolderName</code><p> 文件夹名称,默认为"Mojipad"
 */

public class StorageConstrains {

    /**
     * 文件夹名称.<p> 可自行设置
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static String storageFolderName = "Mojipad";
}
