package com.meldelix.sdk.mobileads.customcontent;

/**
 * Implemented by the application to hand over the objects of a custom content ad.
 */
public interface CustomContentDelegate {
    /**
     * @param contentId the id of one content of the selected ad.
     * @return the application's object for that id, or null when it has none.
     */
    Object getContent(String contentId);
}
