/*
 * Collects case-insensitive file-name patterns and orders files and entries by name. addSuffixes
 * turns each suffix into a regular expression and hands it to addPatterns, so every filter ends up
 * as a compiled Pattern in one shared list. The builder methods return this, so calls can be
 * chained.
 */
package com.dradenix.dorsaren.util;

import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FileProcessor {
    Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            // Compares only the last path component, so equal names in different directories
            // compare equal; String.compareTo orders by UTF-16 code units, so "B.png" sorts before
            // "a.png".
            return file1.getName().compareTo(file2.getName());
        }
    };

    Array<Pattern> patterns = new Array<Pattern>();



    public FileProcessor() {
        new ArrayList<String>();
    }

    public FileProcessor addPatterns(String... patternStrings) {
        for (String pattern : patternStrings)
            patterns.add(Pattern.compile(pattern));
        return this;
    }

    public FileProcessor addSuffixes(String... suffixes) {
        for (String suffix : suffixes)
            addPatterns("(?i).*" + java.util.regex.Pattern.quote(suffix));
        return this;
    }

    public FileProcessor setOutputSuffix(String string) {
        return this;
    }

    public static class Entry {
        public File file;

        @Override
        public String toString() {
            return file.toString();
        }
    }

    static class EntryComparator implements Comparator<FileProcessor.Entry> {
        FileProcessor processor;
        @Override
        public int compare(FileProcessor.Entry o1, FileProcessor.Entry o2) {
            // Delegates to the processor's file comparator, so processor must be set before
            // entries are sorted.
            return processor.fileComparator.compare(o1.file, o2.file);
        }
    }
}
