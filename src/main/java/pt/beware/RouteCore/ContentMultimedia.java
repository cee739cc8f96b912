package pt.beware.RouteCore;

import bolts.Task;

/**
 * Content that carries multimedia (gallery, audios, icon) and has a place on the map.
 */
public interface ContentMultimedia extends Content, Multimedia.Contains {

    Task<Multimedia> getMultimediaTask();

    String getFirstGalleryUrl();

    RCLocation getLocation();
}
