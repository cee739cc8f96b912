package pt.beware.RouteCore;

/**
 * Anything shown to the user as a piece of content: a name and a description, already translated.
 */
public interface Content {

    String getName();

    String getDescription();
}
