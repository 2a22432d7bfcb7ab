/*
 * Builds StringJoiner objects that show items as a comma-separated list inside "(one of: " and
 * ")". The list can stand alone or come after " conversion category ". addJoinerItem appends one
 * item to a joiner made here.
 */
package app.helpers;

import java.util.StringJoiner;

public abstract class JoinerHelpers {

    private static final String DELIMITER = ", ";
    private static final String ONE_OF_PREFIX = "(one of: ";
    private static final String ONE_OF_SUFFIX = ")";

    /**
     * For items a and b the result is "(one of: a, b)". With no items it is "(one of: )", because
     * StringJoiner still prints the prefix and suffix when it is empty.
     */
    public static StringJoiner newOneOfJoiner() {

        return new StringJoiner(
            DELIMITER,
            ONE_OF_PREFIX,
            ONE_OF_SUFFIX
        );
    }

    public static void addJoinerItem(StringJoiner joiner,
                              String item) {

        joiner.add(item);
    }

    /**
     * Creates a joiner that lists the allowed conversion categories.
     */
    public static StringJoiner newConversionJoiner() {

        // Uses the same delimiter and suffix, so items x and y give " conversion category (one of:
        // x, y)", including the leading space.
        return new StringJoiner(
            DELIMITER,
            " conversion category " + ONE_OF_PREFIX,
            ONE_OF_SUFFIX
        );
    }
}
