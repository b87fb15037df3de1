// Stand-in for Flutter's MessageCodec type (see README): nothing is encoded in process.
package io.flutter.plugin.common;

public interface MessageCodec<T> {}
