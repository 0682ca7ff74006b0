// Stand-in for the wdplayer thumbnail callback: the host fills the cover image shown until playback starts.
package com.wdplayer;

import android.widget.ImageView;

public interface ThumbnailLoader {
    void loadThumbnail(ImageView imageView);
}
