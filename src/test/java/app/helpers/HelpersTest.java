/*
 * Unit tests for four helper groups: joiners that build "(one of: ...)" lists, a supplier that
 * turns a Kotlin sequence into Java streams, the path and file-walk helpers in PathFunctions, and
 * the ScheduledExecutorCalls wrappers around a scheduled executor. Each test checks only the
 * values the helpers return or their effects on a temporary folder and on latches.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.graph2.PathFunctions;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ScheduledExecutorCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.sequences.SequencesKt;

/** The small helpers: JoinerHelpers, SequenceSupplier, PathFunctions, ScheduledExecutorCalls. */
public class HelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void joinersListItemsInOrder() {
        java.util.StringJoiner oneOf = JoinerHelpers.newOneOfJoiner();
        JoinerHelpers.addJoinerItem(oneOf, "a");
        JoinerHelpers.addJoinerItem(oneOf, "b");
        // Items appear in the order added, joined by ", " between "(one of: " and ")".
        assertEquals("(one of: a, b)", oneOf.toString());

        java.util.StringJoiner conversion = JoinerHelpers.newConversionJoiner();
        JoinerHelpers.addJoinerItem(conversion, "x");
        // The conversion joiner's text is expected to start with a space, so appending it to
        // "text" gives the full phrase.
        assertEquals("text conversion category (one of: x)", "text" + conversion);
    }

    @Test
    public void sequenceSupplierStreamsTheSequenceEachTime() {
        SequenceSupplier<Integer> supplier = new SequenceSupplier<>(SequencesKt.sequenceOf(1, 2, 3));
        // A Java stream can be consumed only once, so the second call succeeding shows that get()
        // hands out a new stream over the sequence each time.
        assertEquals(Arrays.asList(1, 2, 3), supplier.get().collect(Collectors.toList()));
        assertEquals(6, supplier.get().mapToInt(Integer::intValue).sum());
    }

    @Test
    public void pathHelpers() throws IOException {
        assertEquals(Paths.get("a", "b"), PathFunctions.relativePath(new String[]{"a", "b"}));
        // A single element is expected to get the parent-directory step ".." in front of it.
        assertEquals(Paths.get("..", "x"), PathFunctions.parentRelativePath(new String[]{"x"}));
        assertEquals("f", PathFunctions.newFileSystemException("f").getFile());

        // x writes the bytes; w visits the folder and its direct entries only
        Path dir = folder.getRoot().toPath();
        Files.createDirectories(dir.resolve("sub"));
        PathFunctions.write(dir.resolve("sub").resolve("deep.txt"), new byte[]{1}, new java.nio.file.OpenOption[0]);
        PathFunctions.write(dir.resolve("top.txt"), new byte[]{1, 2}, new java.nio.file.OpenOption[0]);
        assertEquals(2, Files.size(dir.resolve("top.txt")));
        List<String> seen = new ArrayList<>();
        // The expected names are the subdirectory itself, reported through visitFile, and top.txt,
        // but not deep.txt inside sub.
        PathFunctions.walkOneLevel(dir, Collections.emptySet(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                seen.add(file.getFileName().toString());
                return FileVisitResult.CONTINUE;
            }
        });
        // Visit order is not fixed, so the names are sorted before comparing.
        Collections.sort(seen);
        assertEquals(Arrays.asList("sub", "top.txt"), seen);

        // a visitor's checked exception comes out unwrapped
        IOException failure = new IOException("visit failed");
        try {
            PathFunctions.walkOneLevel(dir, Collections.emptySet(), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes attrs) throws IOException {
                    throw failure;
                }
            });
            // AssertionError is an Error, not an Exception, so the catch below lets it through and
            // the test fails if nothing was thrown.
            throw new AssertionError("no exception");
        } catch (Exception e) {
            // The same instance is expected, which shows no wrapper exception was added.
            assertSame(failure, e);
        }
    }

    @Test
    public void schedulingGoesThroughTheExecutor() throws Exception {
        // Two threads let the fixed-rate and fixed-delay tasks run side by side.
        ListeningScheduledExecutorService executor =
                MoreExecutors.listeningDecorator(Executors.newScheduledThreadPool(2));
        try {
            CountDownLatch once = new CountDownLatch(1);
            ScheduledExecutorCalls.schedule(executor, once::countDown, 1, TimeUnit.MILLISECONDS);
            // await returns false if the 5-second limit passes first, which fails the assertion
            // instead of hanging.
            assertTrue(once.await(5, TimeUnit.SECONDS));
            // The callable form passes its result back through the returned future.
            assertEquals("done", ScheduledExecutorCalls.schedule(executor, () -> "done", 1, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));

            CountDownLatch rate = new CountDownLatch(3);
            ScheduledFuture<?> fixedRate = ScheduledExecutorCalls.scheduleAtFixedRate(executor, rate::countDown, 0, 5, TimeUnit.MILLISECONDS);
            CountDownLatch delay = new CountDownLatch(3);
            ScheduledFuture<?> fixedDelay = ScheduledExecutorCalls.scheduleWithFixedDelay(executor, delay::countDown, 0, 5, TimeUnit.MILLISECONDS);
            assertTrue(rate.await(5, TimeUnit.SECONDS));
            assertTrue(delay.await(5, TimeUnit.SECONDS));
            // cancel(false) stops further runs without interrupting a run in progress.
            fixedRate.cancel(false);
            fixedDelay.cancel(false);
        } finally {
            // shutdownNow in finally stops the pool threads even when an assertion fails.
            executor.shutdownNow();
        }
    }
}
