// Stand-in for the Flutter engine (not served here; see README): its platform views and its Dart
// executor's messenger, in process, with no Dart code run.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final PlatformViewsController platformViewsController;
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        platformViewsController = new PlatformViewsController(context);
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        platformViewsController.disposeViews();
    }
}
