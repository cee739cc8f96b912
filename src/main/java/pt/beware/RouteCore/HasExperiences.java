package pt.beware.RouteCore;

/**
 * Marks the content types (routes and their points) that can be lived as experiences.
 */
public interface HasExperiences {
}
