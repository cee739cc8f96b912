package pt.beware.RouteCore;

/**
 * How a route's points relate to each other. The names are the server's "routeTypeCode" values.
 */
public enum RouteType {
    /** The stops are visited in order, and the route line and stops are drawn. */
    sequential,
    /** An order exists but is not shown. */
    invisible_sequence,
    /** The points have no order. */
    no_sequence;

    /**
     * Initials of the words, for log lines: "S", "IS", "NS".
     */
    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        for (String word : name().split("_")) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0)));
        }
        return sb.toString();
    }
}
