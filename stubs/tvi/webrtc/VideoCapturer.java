// Stand-in for the WebRTC VideoCapturer type of the Twilio Video SDK (see README): what a local
// video track is made from. No frames flow in the stand-in, so it has no members.
package tvi.webrtc;

public interface VideoCapturer {}
