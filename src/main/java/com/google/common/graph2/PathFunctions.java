/*
 * Static wrappers over java.nio.file that build relative paths, walk a directory one level deep
 * and write bytes; the walk reports failures without a checked throws clause.
 */
package com.google.common.graph2;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

/** JDK 8 implementations of Path-related functions. */
public abstract class PathFunctions {

    public static Path relativePath(String[] elements) {
        // An empty first element adds nothing, so {"a", "b"} gives a/b and an empty array gives
        // the empty path.
        return Paths.get("", elements);
    }

    public static void noOp() {
    }

    public static Path parentRelativePath(String[] elements) {
        // {"a"} gives ../a, a path that starts from the parent directory.
        return Paths.get("..", elements);
    }

    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static void walkOneLevel(Path path, Set fileVisitOptions, FileVisitor visitor) {
        try {
            // Depth 1 visits the start path and its direct entries only.
            Files.walkFileTree(path, fileVisitOptions, 1, visitor);
        } catch (Throwable thrown) {
            // rethrow never returns; writing throw lets the compiler see that the method ends
            // here.
            throw rethrow(thrown);
        }
    }

    public static void write(Path path, byte[] bytes, OpenOption[] options) throws IOException
    {
        Files.write(path, bytes, options);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so this cast is not checked and the
        // original throwable, checked or not, propagates unchanged.
        throw (T)thrown;
    }
}
