// Stand-in for Flutter's PlatformView type (see README).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
