/*
 * Chained setters that save the pick dialog's settings in public fields and return this.
 */
package com.vansuita.pickimage.bundle;

/**
 * Stand-in for PickImage's PickSetup: the texts, icons and button orientation of the pick dialog.
 * Progress text, size limits and icon gravity are taken and not used.
 */
public class PickSetup {

    public String title, cancelText, cameraButtonText, galleryButtonText;
    public int cameraIcon, galleryIcon, buttonOrientation;

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setProgressText(String progressText) {
        return this;
    }

    public PickSetup setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PickSetup setCameraButtonText(String cameraButtonText) {
        this.cameraButtonText = cameraButtonText;
        return this;
    }

    public PickSetup setGalleryButtonText(String galleryButtonText) {
        this.galleryButtonText = galleryButtonText;
        return this;
    }

    public PickSetup setMaxSize(int maxSize) {
        return this;
    }

    public PickSetup setIconGravity(int iconGravity) {
        return this;
    }

    /**
     * Width is dropped here too, unlike the library's setup, which keeps it.
     */
    public PickSetup setWidth(int width) {
        return this;
    }

    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public PickSetup setGalleryIcon(int galleryIcon) {
        this.galleryIcon = galleryIcon;
        return this;
    }

    public PickSetup setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
        return this;
    }
}
