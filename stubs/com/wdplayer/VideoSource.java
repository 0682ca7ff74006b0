// Stand-in for the wdplayer video source bean: the address the player opens.
package com.wdplayer;

public class VideoSource {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
