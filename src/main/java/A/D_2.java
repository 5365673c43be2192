package A;

import android.media.AudioTrack;

/**
 * The audio track whose timestamps are polled, with its holder.
 */
public final class D_2 {
    public final AudioTrack audioTrack;
    public final K_2 holder;

    public D_2(AudioTrack audioTrack, K_2 holder) {
        this.audioTrack = audioTrack;
        this.holder = holder;
    }
}
