/*
 * Checks the account flow through the real screens: registration, e-mail sign-in, password reset
 * and the login menu. The checks cover the toast shown, the next activity started, the users/<uid>
 * database node and the SharedPref session. Helpers such as fillRegistration, type, idle, toast,
 * nextActivity, read, put and edit come from VoxTest. JUnit makes a new instance for each test, so
 * each test gets its own random e-mail and accounts from different tests never collide.
 */
package com.lanravel.voxwebmusic;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanravel.voxwebmusic.model.SharedPref;
import com.lanravel.voxwebmusic.model.User;
import com.lanravel.voxwebmusic.views.CriarContaActivity;
import com.lanravel.voxwebmusic.views.EsqueceuSenhaActivity;
import com.lanravel.voxwebmusic.views.LoginActivity;
import com.lanravel.voxwebmusic.views.LoginEmailActivity;
import com.lanravel.voxwebmusic.views.PerfilActivity;
import com.lanravel.voxwebmusic.views.TermosActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContaTest extends VoxTest {

    /**
     * A new address for each test instance, so a registration left over from another test cannot
     * turn a success into "already registered".
     */
    private final String email = UUID.randomUUID() + "@vox.example";

    @Test
    public void registrationNeedsTheTermsAndEveryField() {
        CriarContaActivity activity = fillRegistration(email, false);
        // No idle() before the check, because the refusal is shown before any Firebase call.
        activity.findViewById(R.id.imageButtonRegister).performClick();
        assertEquals("Você deve aceitar os Termos de Uso para criar sua conta.", toast());

        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        // With the terms accepted, one blank field must still block registration and leave nobody
        // signed in.
        type(activity, R.id.campo_usuario, "");
        activity.findViewById(R.id.imageButtonRegister).performClick();
        idle();
        assertEquals(string(R.string.RequiredFields), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        activity.findViewById(R.id.botaoTermos).performClick();
        // The button only launches TermosActivity. The test then starts that activity itself to
        // check that the terms text appears exactly once.
        assertEquals(TermosActivity.class.getName(), nextActivity().getComponent().getClassName());
        ArrayList<View> terms = new ArrayList<>();
        start(TermosActivity.class).getWindow().getDecorView().findViewsWithText(terms, string(R.string.termos_de_uso), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, terms.size());
    }

    @Test
    public void registrationSavesTheUserAndTheSessionAndOpensTheMainScreen() {
        fillRegistration(email, true).findViewById(R.id.imageButtonRegister).performClick();
        idle();
        assertEquals(string(R.string.RegisterSuccess), toast());
        assertEquals(MainRadiosActivity.class.getName(), nextActivity().getComponent().getClassName());

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot saved = read("users/" + uid);
        assertEquals("Ana", saved.child("name").getValue(String.class));
        assertEquals("Souza", saved.child("lastName").getValue(String.class));
        assertEquals("anasouza", saved.child("username").getValue(String.class));
        assertEquals(email, saved.child("email").getValue(String.class));
        // The node must hold profile fields only. Both the password and the userId key stay out.
        assertFalse(saved.child("password").exists());
        assertFalse(saved.child("userId").exists());

        SharedPref session = new SharedPref(RuntimeEnvironment.getApplication());
        // The session key userId holds the Auth uid, the same value as the database path.
        assertEquals(uid, session.getSession("userId"));
        assertEquals("Ana", session.getSession("name"));
        assertEquals(email, session.getSession("email"));
    }

    @Test
    public void anEmailCanRegisterOnlyOnce() {
        fillRegistration(email, true).findViewById(R.id.imageButtonRegister).performClick();
        idle();
        FirebaseAuth.getInstance().signOut();
        // The same address is registered again after signing out, so the second attempt has to
        // fail on the server side and leave nobody signed in.
        fillRegistration(email, true).findViewById(R.id.imageButtonRegister).performClick();
        idle();
        assertEquals(string(R.string.RegisterFailed), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInChecksTheFieldsAndPasswordThenLoadsTheSession() {
        // Setup: one account with a profile node and one account without a node ("sem-registro-"),
        // then sign out so the screen starts with nobody signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segredo1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        put("users/" + uid, map("name", "Bia", "lastName", "Lima", "username", "bia", "email", email));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sem-registro-" + email, "segredo1");
        FirebaseAuth.getInstance().signOut();

        LoginEmailActivity activity = start(LoginEmailActivity.class);
        activity.findViewById(R.id.btn_entrar).performClick();
        // No idle() is needed, because empty fields are rejected before any Firebase call.
        assertEquals(string(R.string.RequiredFields), toast());

        type(activity, R.id.campo_email, email);
        type(activity, R.id.campo_senha_id, "errada");
        activity.findViewById(R.id.btn_entrar).performClick();
        idle();
        assertEquals(string(R.string.AuthFailed), toast());

        // A correct password for an account with no users node still counts as a failed sign-in:
        // AuthFailed, nobody signed in afterwards, and no next screen.
        type(activity, R.id.campo_email, "sem-registro-" + email);
        type(activity, R.id.campo_senha_id, "segredo1");
        activity.findViewById(R.id.btn_entrar).performClick();
        idle();
        assertEquals(string(R.string.AuthFailed), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextActivity());

        // Only the e-mail changes here. The password field still holds segredo1 from the step
        // before.
        type(activity, R.id.campo_email, email);
        activity.findViewById(R.id.btn_entrar).performClick();
        idle();
        assertEquals(MainRadiosActivity.class.getName(), nextActivity().getComponent().getClassName());
        User session = new User();
        // The session was filled from the database node during sign-in, so the display name
        // becomes "Bia" + " " + "Lima".
        session.RetrieveUserSession();
        assertEquals(uid, session.getUserId());
        assertEquals("Bia Lima", session.getDisplayName());
        assertEquals("bia", session.getUsername());

        PerfilActivity perfil = start(PerfilActivity.class);
        // Editing the username updates the profile screen in place, without starting another
        // activity.
        edit(perfil, R.id.buttonEditarUsuario, "bia", "bia2");
        assertNull(nextActivity());
        assertEquals("bia2", ((TextView) perfil.findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void forgottenPasswordSendsTheResetToKnownEmailsOnly() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segredo1");
        // The forgotten-password link on the sign-in screen opens the reset screen.
        start(LoginEmailActivity.class).findViewById(R.id.btn_esqueceu_senha).performClick();
        assertEquals(EsqueceuSenhaActivity.class.getName(), nextActivity().getComponent().getClassName());

        EsqueceuSenhaActivity activity = start(EsqueceuSenhaActivity.class);
        activity.findViewById(R.id.btnEnviar).performClick();
        assertEquals(string(R.string.RequiredFields), toast());
        type(activity, R.id.campo_email, "ninguem@vox.example");
        // This address has no account, so the reset must report failure.
        activity.findViewById(R.id.btnEnviar).performClick();
        idle();
        assertEquals("Não foi possível enviar o e-mail de redefinição.", toast());
        type(activity, R.id.campo_email, email);
        activity.findViewById(R.id.btnEnviar).performClick();
        idle();
        assertEquals("Enviamos um e-mail para você redefinir sua senha.", toast());
    }

    @Test
    public void loginScreenOpensEmailSignInAndRegistration() {
        LoginActivity activity = start(LoginActivity.class);
        activity.findViewById(R.id.btnLoginEmail).performClick();
        assertEquals(LoginEmailActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnCriarConta).performClick();
        assertEquals(CriarContaActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void userIsValidOnlyWithEveryFieldAndItsSessionKeepsNoPassword() {
        // empty picks which field is blank. Values 0 to 4 blank one field each, and 2 uses null
        // instead of "". Value 5 leaves every field filled. So validate must be true only at 5,
        // and only that user is saved.
        for (int empty = 0; empty <= 5; empty++) {
            User user = new User();
            user.setName(empty == 0 ? "" : "Ana");
            user.setLastName(empty == 1 ? "" : "Souza");
            user.setUsername(empty == 2 ? null : "ana");
            user.setEmail(empty == 3 ? "" : email);
            user.setPassword(empty == 4 ? "" : "segredo1");
            assertEquals("campo " + empty, empty == 5, user.validate());
            if (empty == 5) {
                user.setUserId("u1");
                assertTrue(user.SaveUserSession());
            }
        }
        User restored = new User();
        restored.RetrieveUserSession();
        assertEquals("u1", restored.getUserId());
        assertEquals("Ana Souza", restored.getDisplayName());
        assertEquals(email, restored.getEmail());
        assertNull(restored.getPassword());
        // No stored session value may equal the password.
        assertFalse(new SharedPref(RuntimeEnvironment.getApplication()).sharedPref.getAll().containsValue("segredo1"));

        restored.ResetSession();
        // After the reset a missing key reads as "".
        assertEquals("", new SharedPref(RuntimeEnvironment.getApplication()).getSession("userId"));
    }
}
