/*
 * Fills the in-process database from a JSON file, then launches whatever activity the manifest
 * marks as launcher, just as a tap on the app icon would. It lays the window out at a fixed 480 by
 * 800 pixels, prints the name text of each list row it finds and renders the window into a PNG.
 * The data is written before the launch, so the screen is built from it. Native graphics mode is
 * what lets the draw produce real pixels.
 */
package com.lanravel.voxwebmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (its launcher activity) with the database stand-in holding
 * stubs/sample-data.json, prints the rows of the screen and writes target/screen.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8);
        // setValue on the root reference puts the whole converted tree in place, with arrays
        // flattened to text by toMap.
        FirebaseDatabase.getInstance().getReference().setValue(toMap(new JSONObject(json)));

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is taken from the launch intent, so this follows the manifest rather
        // than a fixed class. setup() carries the activity through create, start, resume and
        // making it visible.
        Activity activity = (Activity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs the tasks queued on the main looper by the launch, such as database callbacks,
        // before the screen is read.
        shadowOf(activity.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out at a fixed size gives the RecyclerView a height to fill, so it
        // attaches rows before they are counted and drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // getChildCount counts only the rows attached within the 800-pixel height, not every item
        // of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Linha " + (i + 1) + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.txtNome)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Tela salva em target/screen.png");
    }

    /**
     * Turns parsed JSON into the maps that setValue takes, recursing through objects and keeping
     * keys in the order keys() gives them. An array is kept as its JSON text, and any other value
     * passes through unchanged. For example, {"a":{"b":[1,2]}} becomes a={b="[1,2]"}.
     */
    private static Object toMap(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Casting the method reference to Iterable lets the for-each walk the Iterator that
            // keys() returns.
            for (String key : (Iterable<String>) ((JSONObject) json)::keys) {
                map.put(key, toMap(((JSONObject) json).get(key)));
            }
            return map;
        }
        return json instanceof JSONArray ? json.toString() : json;
    }
}
