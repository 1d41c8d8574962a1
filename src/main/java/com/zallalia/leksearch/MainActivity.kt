/*
 * Runs the Flutter app inside an Android activity and attaches the generated plugin registrations
 * to its engine during setup.
 */
package com.zallalia.leksearch

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Plugins become reachable from Dart code only after they are registered with this engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }
}
