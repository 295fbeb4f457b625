/*
 * Shows the signed-in user's profile from the locally stored session, lets email/password accounts
 * edit their fields and replace the photo, and signs out of all providers. onCreate fills the
 * labels from the session, loads the stored photo URL with Picasso, builds a Google client for
 * sign-out, and last calls getProvider, which sets the provider string the click guards read. A
 * picked photo goes through rotateImage, which writes an upright JPEG to the cache, then
 * uploadImage, which sends it to Firebase Storage and saves its URL once Picasso shows it. Edit
 * dialogs re-read the session when dismissed.
 */
package com.lanravel.voxwebmusic.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.User;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PerfilActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener  {

    static final int REQUEST_IMAGE_CAPTURE = 230;
    static final int REQUEST_IMAGE_FILE = 332;
    private User _user;
    private TextView txtnome;
    private TextView txtuser;
    private TextView txtemail;
    private TextView txtfirstname;
    private TextView txtlastname;
    private ImageView iconProvider;
    private ImageView imageViewPerfil;
    private ProgressBar progressBar;
    private Button buttonEditarNome;
    private Button buttonEditarSobrenome;
    private Button buttonEditarUsuario;
    private Button buttonEditarEmail;
    private Button buttonAlterarSenha;
    /**
     * String form of the current account's provider list, e.g. "[password]" or "[google.com]".
     * Checks use contains, so any provider in the list matches. It is set by getProvider at the
     * end of onCreate and read later by the click handlers.
     */
    private String provider;

    /**
     * The root reference from this bucket is the base under which uploadImage builds each profile
     * photo path.
     */
    FirebaseStorage storage;
    StorageReference storageRef;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private GoogleApiClient mGoogleApiClient;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        storage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET");
        storageRef = storage.getReference();

        progressBar = findViewById(R.id.progressBar);
        imageViewPerfil = findViewById(R.id.imageViewPerfil);
        // Only accounts whose provider list contains "password" can pick a new photo; for the
        // others a tap does nothing.
        imageViewPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provider.contains("password")) {
                    PickImageDialog.build(new PickSetup()
                            .setTitle("Escolha uma opção")
                            .setProgressText("Carregando")
                            .setCancelText("Cancelar")
                            .setCameraButtonText("Câmera                                           ")
                            .setGalleryButtonText("Galeria de fotos                            ")
                            .setMaxSize(500)
                            .setIconGravity(Gravity.LEFT)
                            .setWidth(400)
                            .setButtonOrientation(LinearLayout.VERTICAL)
                            .setGalleryIcon(R.drawable.ic_menu_gallery)
                            .setCameraIcon(R.drawable.ic_menu_camera)
                    ).setOnPickResult(new IPickResult() {
                        @Override
                        public void onPickResult(PickResult r) {
                            // The default image and the bar are set before the synchronous rotate
                            // and the upload. The bar is hidden again by uploadImage's null branch
                            // or by its upload and Picasso callbacks.
                            imageViewPerfil.setImageResource(R.drawable.icon_photo_default);
                            progressBar.setVisibility(View.VISIBLE);
                            File f = rotateImage(r.getPath()); //Gambiarra pra rotacionar as imagens que está de lado
                            uploadImage(f);
                        }
                    }).show(getSupportFragmentManager());
                }
            }
        });

        // The labels are filled from the locally saved session, not from the database, so they
        // show what the last sign-in or edit stored.
        _user = new User();
        _user.RetrieveUserSession();
        txtnome = findViewById(R.id.nome);
        txtuser = findViewById(R.id.user);
        txtemail = findViewById(R.id.email);
        txtfirstname = findViewById(R.id.firstName);
        txtlastname = findViewById(R.id.lastName);

        txtnome.setText(_user.getDisplayName());
        txtuser.setText(_user.getUsername());
        txtemail.setText(_user.getEmail());
        txtfirstname.setText(_user.getName());
        txtlastname.setText(_user.getLastName());

        // A null or empty picture skips loading and keeps the layout's image. The bar is shown
        // only when a load actually starts, and both callbacks hide it.
        if(_user.getPicture() != null && !_user.getPicture().isEmpty()){
            progressBar.setVisibility(View.VISIBLE);

            // resize(400,400) with centerCrop scales the photo to fill a 400x400 square and crops
            // the overflow, so non-square photos lose their edges.
            Picasso.with(this)
                    .load(_user.getPicture())
                    .placeholder(R.drawable.icon_photo_default)
                    .error(R.drawable.icon_photo_default)
                    .resize(400,400)
                    .centerCrop()
                    .into(imageViewPerfil, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Houve um erro ao carregar sua foto.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        //FIREBASE

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client with this activity's lifecycle and
        // sends connection failures to onConnectionFailed below. The client is only used by
        // signOut.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        logoutButton = findViewById(R.id.buttonLogout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        buttonEditarNome = findViewById(R.id.buttonEditarNome);
        buttonEditarNome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provider.contains("password")) {
                    DialogEditarPerfil dialog =  new DialogEditarPerfil(PerfilActivity.this,"Nome");
                    dialog.show();
                    // The listener is set after show(), which still works because dismissal only
                    // happens later, when the user closes the dialog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // All five labels are refreshed from the session rather than just the
                            // edited one, so whatever the dialog saved is reflected.
                            _user.RetrieveUserSession();
                            txtnome.setText(_user.getDisplayName());
                            txtuser.setText(_user.getUsername());
                            txtemail.setText(_user.getEmail());
                            txtfirstname.setText(_user.getName());
                            txtlastname.setText(_user.getLastName());
                        }
                    });
                }
            }
        });

        buttonEditarSobrenome = findViewById(R.id.buttonEditarSobrenome);
        buttonEditarSobrenome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provider.contains("password")) {
                    DialogEditarPerfil dialog =  new DialogEditarPerfil(PerfilActivity.this,"Sobrenome");
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            _user.RetrieveUserSession();
                            txtnome.setText(_user.getDisplayName());
                            txtuser.setText(_user.getUsername());
                            txtemail.setText(_user.getEmail());
                            txtfirstname.setText(_user.getName());
                            txtlastname.setText(_user.getLastName());
                        }
                    });
                }
            }
        });

        buttonEditarUsuario = findViewById(R.id.buttonEditarUsuario);
        buttonEditarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Unlike the other edit buttons, this one has no provider check, so accounts
                    // from any provider can open the username dialog.
                    DialogEditarPerfil dialog =  new DialogEditarPerfil(PerfilActivity.this,"Usuário");
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            _user.RetrieveUserSession();
                            txtnome.setText(_user.getDisplayName());
                            txtuser.setText(_user.getUsername());
                            txtemail.setText(_user.getEmail());
                            txtfirstname.setText(_user.getName());
                            txtlastname.setText(_user.getLastName());
                        }
                    });
            }
        });

        buttonEditarEmail = findViewById(R.id.buttonEditarEmail);
        buttonEditarEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provider.contains("password")) {
                    DialogEditarPerfil dialog =  new DialogEditarPerfil(PerfilActivity.this,"Email");
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            _user.RetrieveUserSession();
                            txtnome.setText(_user.getDisplayName());
                            txtuser.setText(_user.getUsername());
                            txtemail.setText(_user.getEmail());
                            txtfirstname.setText(_user.getName());
                            txtlastname.setText(_user.getLastName());
                        }
                    });
                }
            }
        });

        buttonAlterarSenha = findViewById(R.id.buttonAlterarSenha);
        buttonAlterarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provider.contains("password")) {
                    // Password changes are offered only to accounts that have a password provider.
                    Intent it = new Intent(PerfilActivity.this, AlterarSenha.class);
                    startActivity(it);
                }
            }
        });

        iconProvider = findViewById(R.id.iconProvider);
        getProvider();
    }

    /**
     * Picks the provider icon by checking google.com, then facebook.com, then password, and the
     * first match wins. For example "[google.com, password]" gets the Google icon and does not
     * reach the branch that enables the edit buttons.
     */
    private void getProvider(){
       provider = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
        if (provider.contains("google.com")){
            iconProvider.setImageResource(R.drawable.icon_google);
        } else if (provider.contains("facebook.com")){
            iconProvider.setImageResource(R.drawable.icon_facebook);
        } else if (provider.contains("password")) {
            iconProvider.setImageResource(R.drawable.icon_vox);

            // Only this branch enables the password, name, surname and email buttons and turns the
            // password button's text black; the username button is not touched here.
            buttonAlterarSenha.setEnabled(true);
            buttonAlterarSenha.setTextColor(Color.BLACK);

            buttonEditarNome.setEnabled(true);
            buttonEditarSobrenome.setEnabled(true);
            buttonEditarEmail.setEnabled(true);
        }
    }

    /**
     * Signs out of Google, Facebook and Firebase, clears the local session and opens
     * LoginActivity. The Google sign-out is asynchronous with an empty callback, so the activity
     * moves on without waiting for it.
     */
    private void signOut() {

        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });

        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        _user.ResetSession();
        Toast.makeText(this, R.string.LogoutSuccess, Toast.LENGTH_SHORT).show();
        Intent it = new Intent(PerfilActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Reads the photo's EXIF orientation, rotates the bitmap to match, and writes it as a JPEG
     * into the cache directory. It returns that file, or null if any step throws. For example an
     * ORIENTATION_ROTATE_90 photo is turned 90 degrees before being saved.
     */
    private File rotateImage(String path) {
        File file = null;
        try {
            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;

            // Only the three pure rotations are mapped. Normal, mirrored and unknown orientations
            // fall through with rotate left at 0, so the image is copied without turning.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.e("IMAGE", "Exif orientation: " + orientation);

            // The file is decoded at full resolution before rotating.
            Bitmap originalBitmap = BitmapFactory.decodeFile(path);

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);

            Bitmap rotatedBitmap;
            // With rotate at 0 the matrix is the identity and the copy matches the original. The
            // true flag filters pixels when the image is turned.
            rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), matrix, true);

            // The cache file is named by the current time in seconds, so two photos processed in
            // the same second get the same name. createNewFile then returns false and the stream
            // below overwrites the earlier file.
            Long tsLong = System.currentTimeMillis() / 1000;

            file = new File(this.getApplicationContext().getCacheDir(), tsLong.toString());
            file.createNewFile();


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The format is JPEG, so the quality of 90 does apply here. The ".jpg" extension is
            // added only to the storage path in uploadImage.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                // Closed whether or not the write succeeded.
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, which uploadImage turns into the error toast.
            file = null;
        }
        return file;
    }

    /**
     * Uploads to "profile/<userId>/<cache file name>.jpg", e.g. "12345" gives
     * "profile/<userId>/12345.jpg". An upload of the same user with the same name replaces the
     * earlier object at that path.
     */
    private void uploadImage(File f){
        // A null file means rotateImage failed, so the upload is skipped and the bar hidden.
        if (f == null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Houve um erro ao processar sua foto. Por gentileza, tente novamente.", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri file = Uri.fromFile(f);

        // Upload file to the path 'profile/<userId>/<name>.jpg'
        StorageReference fileRef = storageRef.child("profile/"+_user.getUserId()+"/"+file.getLastPathSegment()+".jpg");
        // putFile starts the upload at once. Listeners attached right after still receive its
        // result.
        UploadTask uploadTask = fileRef.putFile(file);

        // Listen for errors and completion of the upload.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Houve um erro ao processar sua foto. Por gentileza, tente novamente.", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The URL comes from the completed upload's snapshot and is captured final for the
                // Picasso callback below.
                final Uri downloadUrl = taskSnapshot.getDownloadUrl();

                Picasso.with(PerfilActivity.this)
                        .load(downloadUrl.toString())
                        .placeholder(R.drawable.icon_photo_default)
                        .error(R.drawable.icon_photo_default)
                        .resize(400,400)
                        .centerCrop()
                        .into(imageViewPerfil, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                                // The URL is saved on the user only after Picasso shows the photo.
                                // If display fails, the object stays in storage but the user keeps
                                // the old picture URL.
                                _user.setPicture(downloadUrl.toString());
                                _user.saveUser();
                            }
                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Houve um erro ao processar sua foto. Por gentileza, tente novamente.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is rebuilt and registered on each start, and onStop removes it. Only the
        // signed-out case does anything, a log line.
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) { // user is signed in

                } else { // user is signed out
                    Log.e("SIGNEDOUT", "User is signed out!!");
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so a stopped profile no longer hears the account.
        mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed Google connection only shows a toast; the rest of the screen keeps working.
        Toast.makeText(this, "Erro na conexão com a conta do Google", Toast.LENGTH_SHORT).show();
    }
}
