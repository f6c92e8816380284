/*
 * Holds one channel's stream id, stream mode, display name and stream link as plain strings; every
 * field but the id can be changed after construction.
 */
package com.bririlix.tv;

public class TvChannel {

    private String streamId;
    private String streamLink;
    private String streamMode;
    private String name;

    /**
     * The arguments come in the order id, mode, name, link, which is not the field order, so
     * callers must match it; TvChannelAdapter shows mode "1" as TV and any other mode as radio.
     */
    public TvChannel(String streamId, String streamMode,String name,String streamLink) {
        this.streamId = streamId;
        this.streamMode = streamMode;
        this.name = name;
        this.streamLink = streamLink;

    }

    public String getStreamId() {
        return streamId;
    }
    public String getStreamLink() {
        return streamLink;
    }
    public String getStreamMode(){
        return streamMode;
    }
    public String getName(){
        return name;
    }

    public void setStreamLink(String streamLink) {
        this.streamLink = streamLink;
    }

    public void setStreamMode(String streamMode) {
        this.streamMode = streamMode;
     }

    public void setName(String name) {
        this.name = name;
    }
}
