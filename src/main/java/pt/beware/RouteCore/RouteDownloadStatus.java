package pt.beware.RouteCore;

/**
 * How much of a route is on the device: nothing but its summary, its texts and points, or also its
 * multimedia files.
 */
public enum RouteDownloadStatus {
    NOT_DOWNLOADED,
    TEXT_DOWNLOADED,
    ALL_DOWNLOADED
}
