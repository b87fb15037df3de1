// Stand-in for the WebRTC VideoSink type of the Twilio Video SDK (see README): the views that
// tracks render to. No frames flow in the stand-in, so it has no members.
package tvi.webrtc;

public interface VideoSink {}
