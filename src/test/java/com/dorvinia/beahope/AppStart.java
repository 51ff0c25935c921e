/*
 * Finds the launcher activity with a CATEGORY_LAUNCHER query limited to the app's own package,
 * then builds that class under Robolectric with the same intent. It then walks the resulting view
 * tree depth first, printing visible text and hints. Finally it draws the decor view into an ARGB
 * bitmap saved as a PNG.
 */
package com.dorvinia.beahope;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android would: the manifest's launcher activity, found through the
 * PackageManager. Prints the texts and hints on its screen and writes target/start-screen.png.
 * Run with: mvn -B -q test -Dtest=AppStart (its name keeps it out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is used; if no launcher is declared, get(0) throws and the run fails.
        String name = launchers.get(0).activityInfo.name;
        // Making the intent explicit gives the activity the same component it would get from a
        // real launch.
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        // asSubclass fails fast if the resolved class is not an Activity. setup() takes the
        // activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Started " + name);
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which must contain target. The stream is
        // closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text is skipped, but a hint is printed whenever one is set.
            if (text.getText().length() > 0) System.out.println("text: " + text.getText());
            if (text.getHint() != null) System.out.println("hint: " + text.getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
