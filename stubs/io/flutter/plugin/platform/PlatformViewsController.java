// Stand-in for Flutter's platform views controller (see README). createView() plays the Dart
// side's part: a view of a registered type, made from its creation params.
package io.flutter.plugin.platform;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class PlatformViewsController {
    private final Context context;
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private final List<PlatformView> views = new ArrayList<>();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public PlatformView createView(int viewId, String viewType, Object creationParams) {
        PlatformView view = registry.factories.get(viewType).create(context, viewId, creationParams);
        views.add(view);
        return view;
    }

    public void disposeViews() {
        for (PlatformView view : views) {
            view.dispose();
        }
        views.clear();
    }
}
