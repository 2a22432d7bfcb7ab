package app.helpers;

import java.util.function.Supplier;
import java.util.stream.Stream;

import kotlin.sequences.Sequence;
import kotlin.streams.jdk8.StreamsKt;

/**
 * A {@link Supplier} that provides a stream over a wrapped sequence.
 *
 * @param <T> the element type of the sequence.
 */
public final class SequenceSupplier<T> implements Supplier<Stream<T>> {

    public final Sequence<T> sequence;

    public SequenceSupplier(Sequence<T> sequence) {
        this.sequence = sequence;
    }

    /**
     * Each get call wraps the same sequence again; a sequence that can be iterated only once
     * yields one usable stream.
     */
    @Override
    public final Stream<T> get() {
        return StreamsKt.asStream(sequence);
    }
}
