// Stand-in for the Twilio Video SDK (see README): a track with its name and enabled state. A local
// track, once published, tells the others in the room when it is enabled or disabled.
package com.twilio.video;

public class Track {
    private static int created;
    private final String name;
    boolean enabled;
    boolean released;
    String sid;
    LocalParticipant publisher;

    Track(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    static String nextName(String kind) {
        return kind + "-" + ++created;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    void enableLocal(boolean enabled) {
        if (released || this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (publisher != null) {
            publisher.room.tellOthers(seen -> seen.enabled(this, enabled));
        }
    }

    void releaseLocal() {
        released = true;
        enabled = false;
    }
}
