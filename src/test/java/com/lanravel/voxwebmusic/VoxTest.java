/*
 * Base for the activity tests. It resets shared singletons before each test and records every
 * activity it launches so they are torn down after the test. It also offers helpers that drive the
 * main looper, fill the registration form, edit profile fields through their dialog, and write or
 * read database paths. start, edit and both hooks run the main looper after acting, so callbacks
 * posted by the app, the player or the database land before the next assertion.
 */
package com.lanravel.voxwebmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanravel.voxwebmusic.views.CriarContaActivity;
import com.lanravel.voxwebmusic.views.DialogEditarPerfil;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share. Robolectric keeps one class loader for the run, so the app's singletons
 * (MediaService, the stand-ins' data, FacebookSdk's context) carry over: each test points
 * FacebookSdk at its own application, stops the player, signs out, and closes its activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VoxTest {

    /**
     * Every activity opened through start during the current test; closeActivities tears them all
     * down in launch order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void resetShared() throws Exception {
        // The SDK's context sits in a private static field, so reflection points it at this test's
        // application instead of one left from an earlier test.
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The player posts its state change to the main looper; the idle below delivers it to
        // listeners before the test begins.
        MediaService.getInstance().player.setPlayWhenReady(false);
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            // Steps through the lifecycle in its normal order, so each activity's onPause, onStop
            // and onDestroy run their cleanup.
            controller.pause().stop().destroy();
        }
        // Runs what the teardown posted, so it cannot reach the next test.
        idle();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, resume and visible, so the returned activity is already on
        // screen.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        // An explicit intent naming the class, for screens that need no extras.
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The registration form filled for Ana Souza with this e-mail and the password "segredo1". */
    protected CriarContaActivity fillRegistration(String email, boolean terms) {
        CriarContaActivity activity = start(CriarContaActivity.class);
        type(activity, R.id.campo_nome, "Ana");
        type(activity, R.id.campo_sobrenome, "Souza");
        type(activity, R.id.campo_usuario, "anasouza");
        type(activity, R.id.campo_email, email);
        type(activity, R.id.campo_senha_id, "segredo1");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(terms);
        return activity;
    }

    /** Opens the profile's edit dialog of this button, checks the value it shows and saves the new one. */
    protected static void edit(Activity perfil, int button, String current, String value) {
        // The click is expected to show the dialog at once; getLatestDialog returns the most
        // recently shown one.
        perfil.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogEditarPerfil);
        EditText field = dialog.findViewById(R.id.editText);
        assertEquals(current, field.getText().toString());
        // Masking keeps only the class bits, so variations are allowed. For example,
        // TYPE_CLASS_TEXT with the personal-name variation (0x61) masks to 0x1 and passes, while a
        // number field (0x2) fails.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText(value);
        dialog.findViewById(R.id.btnSave).performClick();
        // Save may post work, so the looper runs before the dialog is checked as dismissed.
        idle();
        assertFalse(dialog.isShowing());
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the clock until the condition holds, for up to ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 steps of 50 ms each give the ten seconds. Each step sleeps in real time for
        // work on other threads, then moves the looper clock forward and runs what came due. The
        // assert after the loop checks the condition once more and fails if it never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    protected static String toast() {
        // String.valueOf turns the null given when no toast was shown into the text "null", so
        // comparisons fail instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected static Intent nextActivity() {
        // Each call takes the next started intent off Robolectric's queue and returns null once
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    protected static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener hand back the snapshot. The method returns
        // at once, so it gets a value only if the listener fires during addValueEventListener, and
        // null otherwise. Only the first delivery is kept, and later changes leave the result as
        // it was.
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (snapshot[0] == null) {
                    snapshot[0] = dataSnapshot;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return snapshot[0];
    }

    /**
     * Pairs alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2} in that order. An odd
     * count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
     * ClassCastException.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** How many listeners a stand-in (the player, the database, the accounts) holds in this field. */
    protected static int listeners(Object owner, String field) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, and the
        // field must hold a List.
        Field list = owner.getClass().getDeclaredField(field);
        list.setAccessible(true);
        return ((List<?>) list.get(owner)).size();
    }

    /** The row of the list at this adapter position, laid out and on screen. */
    protected static View row(RecyclerView list, int position) {
        // Laying out at 480 by 800 makes the RecyclerView bind holders. A position with no holder,
        // such as one below the visible height, makes findViewHolderForAdapterPosition return
        // null, and reading itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
