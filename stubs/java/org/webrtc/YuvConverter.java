// Stand-in for the WebRTC library (org.webrtc), whose builds hold only Android-device native code
// and cannot run on the JVM. Converts a texture buffer to an I420 buffer of the same
// size; no GL texture is read, so the result carries no pixels.
package org.webrtc;

public class YuvConverter {

    public YuvConverter() {
    }

    public VideoFrame.I420Buffer convert(final VideoFrame.TextureBuffer textureBuffer) {
        final int width = textureBuffer.getWidth();
        final int height = textureBuffer.getHeight();
        return new VideoFrame.I420Buffer() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };
    }
}
