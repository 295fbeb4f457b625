/*
 * Robolectric tests for the profile screen of a freshly registered account. Each test starts
 * signed in with a random e-mail, opens PerfilActivity and drives its buttons, dialogs and result
 * intents. It then checks the shown text against three places: the database record under
 * users/<uid>, the Firebase account, and a User session read back through RetrieveUserSession.
 * Name and e-mail edits, the password change, the picture upload, listener registration on
 * FirebaseAuth and sign-out each get their own test. The setup method must run first in every test
 * because uid and perfil are only filled there.
 */
package com.lanravel.voxwebmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravel.voxwebmusic.model.User;
import com.lanravel.voxwebmusic.views.AlterarSenha;
import com.lanravel.voxwebmusic.views.LoginActivity;
import com.lanravel.voxwebmusic.views.PerfilActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerfilTest extends VoxTest {

    /**
     * A random address per test instance, so each registration creates a distinct account. The
     * e-mail field and the sign-in checks compare against this same value.
     */
    private final String email = UUID.randomUUID() + "@vox.example";
    private String uid;
    private PerfilActivity perfil;

    @Before
    public void signedIn() {
        // Registration is submitted from the form that fillRegistration fills. Later assertions
        // expect the name "Ana Souza", the username "anasouza" and the password "segredo1" on this
        // account.
        fillRegistration(email, true).findViewById(R.id.imageButtonRegister).performClick();
        idle();
        // uid is read only after the registration has been processed. It keys every database path
        // that saved() builds, so it must be set before any test runs.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        perfil = start(PerfilActivity.class);
    }

    private String text(int id) {
        return ((TextView) perfil.findViewById(id)).getText().toString();
    }

    /**
     * Returns one field of the signed-in user's record, read as a String.
     */
    private String saved(String field) {
        return read("users/" + uid + "/" + field).getValue(String.class);
    }

    /**
     * Returns the first view under root whose text matches. views.get(0) throws when nothing
     * matches, which fails the test instead of returning null.
     */
    private static View withText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    @Test
    public void profileShowsTheSessionAndTheAccountsIcon() {
        assertEquals("Ana Souza", text(R.id.nome));
        assertEquals("anasouza", text(R.id.user));
        assertEquals(email, text(R.id.email));
        assertEquals("Ana", text(R.id.firstName));
        assertEquals("Souza", text(R.id.lastName));
        // The provider icon is checked by the drawable resource it was created from: icon_vox for
        // this account registered by e-mail.
        assertEquals(R.drawable.icon_vox, shadowOf(((ImageView) perfil.findViewById(R.id.iconProvider)).getDrawable()).getCreatedFromResId());
        assertTrue(perfil.findViewById(R.id.buttonEditarNome).isEnabled());
        assertTrue(perfil.findViewById(R.id.buttonAlterarSenha).isEnabled());
    }

    @Test
    public void eachFieldIsSavedToTheDatabaseTheAccountAndTheSession() {
        // The first-name edit rebuilds displayName from the new first name and the stored last
        // name. "Carla" plus "Souza" gives "Carla Souza", which must appear in the header, in the
        // database and in the auth profile.
        edit(perfil, R.id.buttonEditarNome, "Ana", "Carla");
        assertEquals("Carla Souza", text(R.id.nome));
        assertEquals("Carla", saved("name"));
        assertEquals("Carla Souza", saved("displayName"));
        assertEquals("Carla Souza", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        // This edit relies on the name saved by the previous step, so the order of these edits
        // matters. displayName becomes "Carla Pereira" only because "Carla" is already stored.
        edit(perfil, R.id.buttonEditarSobrenome, "Souza", "Pereira");
        assertEquals("Pereira", text(R.id.lastName));
        assertEquals("Pereira", saved("lastName"));
        assertEquals("Carla Pereira", saved("displayName"));

        edit(perfil, R.id.buttonEditarUsuario, "anasouza", "carlap");
        assertEquals("carlap", text(R.id.user));
        assertEquals("carlap", saved("username"));

        // The prefix keeps the new address unique, since email itself is random.
        String novo = "novo-" + email;
        edit(perfil, R.id.buttonEditarEmail, email, novo);
        assertEquals(novo, text(R.id.email));
        assertEquals(novo, saved("email"));
        // Signing in with the new address and the original password shows that the account itself
        // changed, not only the record.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(novo, "segredo1").isSuccessful());

        // A fresh User restored from the session must reflect all three earlier edits.
        User session = new User();
        session.RetrieveUserSession();
        assertEquals("Carla Pereira", session.getDisplayName());
        assertEquals("carlap", session.getUsername());
        assertEquals(novo, session.getEmail());

        // Cancel path: text is typed, but the dialog is dismissed with Cancel, so neither the
        // stored name nor the header may change.
        perfil.findViewById(R.id.buttonEditarNome).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Zeca");
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals("Carla", saved("name"));
        assertEquals("Carla Pereira", text(R.id.nome));
    }

    @Test
    public void newPasswordSignsInAndTheOldOneNoLonger() {
        perfil.findViewById(R.id.buttonAlterarSenha).performClick();
        // Only the launch intent is checked here; AlterarSenha is then started on its own.
        assertEquals(AlterarSenha.class.getName(), nextActivity().getComponent().getClassName());
        AlterarSenha activity = start(AlterarSenha.class);
        activity.findViewById(R.id.btnAlterar).performClick();
        // Submitting with the password field empty yields the RequiredFields toast.
        assertEquals(string(R.string.RequiredFields), toast());

        type(activity, R.id.campo_senha_id, "novasenha");
        activity.findViewById(R.id.btnAlterar).performClick();
        idle();
        assertEquals("A senha foi alterada", toast());
        assertTrue(activity.isFinishing());
        // After the change, the old password must fail and the new one succeed on the same
        // account.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "segredo1").isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "novasenha").isSuccessful());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsRotatedUploadedShownAndSaved() throws Exception {
        // A 40x20 red JPEG is written to the cache directory. NATIVE graphics mode lets Bitmap
        // encoding and decoding actually produce pixels.
        File photo = new File(perfil.getCacheDir(), "foto.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is added to the already written file, so the picked image claims a
        // 90 degree rotation.
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        perfil.findViewById(R.id.imageViewPerfil).performClick();
        idle();
        // The source dialog is searched by its label. Picking "Galeria de fotos" must launch a
        // GET_CONTENT intent for a result.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Galeria de fotos").performClick();
        Intent gallery = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Hands the file back as the gallery result, as if the user had chosen it.
        shadowOf(perfil).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The upload and the database write finish asynchronously, so the test waits until
        // users/<uid>/picture exists.
        waitFor(() -> read("users/" + uid + "/picture").exists());
        String url = saved("picture");
        assertTrue(url.contains("/profile/"));
        // The stored URL's path is decoded as a local file. Width and height swapped from 40x20 to
        // 20x40 show that the rotation was applied before the upload.
        Bitmap uploaded = BitmapFactory.decodeFile(Uri.parse(url).getPath());
        assertEquals(20, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
        User session = new User();
        session.RetrieveUserSession();
        assertEquals(url, session.getPicture());
        // The progress bar must be hidden again once the upload is done.
        assertEquals(View.GONE, perfil.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void onlyAStartedProfileHearsTheAccount() throws Exception {
        // Counts the auth listeners held in FirebaseAuth's "listeners" field. A second profile
        // that is set up must add exactly one, and stopping it must remove that one again.
        int listeners = listeners(FirebaseAuth.getInstance(), "listeners");
        ActivityController<PerfilActivity> other = Robolectric.buildActivity(PerfilActivity.class).setup();
        assertEquals(listeners + 1, listeners(FirebaseAuth.getInstance(), "listeners"));
        other.pause().stop();
        assertEquals(listeners, listeners(FirebaseAuth.getInstance(), "listeners"));
        // Destroy completes the lifecycle of the extra activity.
        other.destroy();
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        // Discards any intent already started, so the assertion below reads the one started by the
        // logout.
        nextActivity();
        perfil.findViewById(R.id.buttonLogout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        User session = new User();
        session.RetrieveUserSession();
        // After sign-out the restored session holds an empty user id rather than the old one.
        assertEquals("", session.getUserId());
        assertEquals(string(R.string.LogoutSuccess), toast());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(perfil.isFinishing());
    }
}
