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
public abstract class a_2 {

    /**
     * Empty first element, so the result is built only from elements, e.g. {"a","b"} gives a/b.
     */
    public static Path s(String[] elements) {
        return Paths.get("", elements);
    }

    public static void v() {
    }

    /**
     * Prefixes the parent-directory segment, e.g. {"x"} gives ../x.
     */
    public static Path C(String[] elements) {
        return Paths.get("..", elements);
    }

    public static FileSystemException h(String str) {
        return new FileSystemException(str);
    }

    public static void w(Path path, Set fileVisitOptions, FileVisitor visitor) {
        try {
            // Depth 1 visits only path and its direct entries, not deeper levels.
            Files.walkFileTree(path, fileVisitOptions, 1, visitor);
        } catch (Throwable th) {
            // Passes on the original exception, checked or not, without wrapping it.
            throw rethrow(th);
        }
    }

    public static void x(Path path, byte[] p1, OpenOption[] p2) throws IOException
    {
        Files.write(path, p1, p2);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T)th;
    }
}
