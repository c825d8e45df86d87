/*
 * Static wrappers around Kotlin's File extension functions; @Throws lets Java callers catch
 * IOException.
 */
package com.dradenix.tool

import java.io.File
import java.io.IOException

class KotlinFileWrapper {

    companion object {
        /**
         * Overwrites dest if it already exists.
         */
        @Throws(IOException::class)
        fun copyTo(src:File,dest:File): File = src.copyTo(dest, true)

        @Throws(IOException::class)
        fun copyFolderRecursively(src:File, dest: File): Boolean = src.copyRecursively(dest, true)

        /**
         * Returns false if any file could not be deleted, possibly after some were removed.
         */
        fun deleteFolder(folder: File):Boolean = folder.deleteRecursively()

        /**
         * The charset is looked up by name, so an unknown name throws instead of falling back.
         */
        @Throws(IOException::class)
        fun readLines(filePath:File, charSet: String) = filePath.readLines(charset(charSet))

        @Throws(IOException::class)
        fun writeText(targetFile: File, content:String, isAppend:Boolean) {
            if(isAppend) targetFile.appendText(content) else targetFile.writeText(content)
        }

    }


}
