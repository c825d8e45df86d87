package com.dradenix.dorsaren.util;

import java.util.Comparator;

/**
 * Orders entries by the processor's file comparator; processor must be set before compare is
 * called.
 */
class FileProcessor$2 implements Comparator<FileProcessor.Entry> {
    FileProcessor processor;
    @Override
    public int compare(FileProcessor.Entry o1, FileProcessor.Entry o2) {
        return processor.fileComparator.compare(o1.file, o2.file);
    }
}
