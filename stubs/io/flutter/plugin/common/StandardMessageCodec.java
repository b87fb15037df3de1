// Stand-in for Flutter's StandardMessageCodec (see README): nothing is encoded in process.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
