/*
 * The data a map item supplies so that its content can be requested or opened.
 */
package pt.beware.RouteCore;

public interface Requestable {

    boolean isRequestable();

    boolean getOpenInBrowser();

    int getRequestTypeId();

    Integer getRequestContentId();

    @SuppressWarnings("unused")
    String getName();

    String getRequestURL();

}
