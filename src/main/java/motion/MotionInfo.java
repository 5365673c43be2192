/*
 * Information entry giving the byte offset and size of a motion photo's still image and of its
 * video within one file, plus the time in microseconds at which the still is presented.
 */
package motion;

import formats.InfoEntry;

/**
 * Where the still image and the video of a motion photo lie in the file.
 */
public final class MotionInfo implements InfoEntry {
    public final long photoStartPosition;
    public final long photoSize;
    public final long photoPresentationTimestampUs;
    public final long videoStartPosition;
    public final long videoSize;

    public MotionInfo(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition, long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }
}
