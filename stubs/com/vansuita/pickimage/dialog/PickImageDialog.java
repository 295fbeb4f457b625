package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for PickImage's dialog: a camera and a gallery button. The gallery asks Android for an
 * image (ACTION_GET_CONTENT) and copies it to a file of the cache; the camera asks for a photo
 * (ACTION_IMAGE_CAPTURE) written to such a file. The listener gets the file's path.
 */
public class PickImageDialog extends DialogFragment {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private PickSetup setup;
    private IPickResult onPickResult;
    private File photo;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog show(FragmentManager fragmentManager) {
        show(fragmentManager, "PickImageDialog");
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(setup.buttonOrientation);
        addButton(buttons, setup.cameraButtonText, setup.cameraIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo = newPhotoFile();
                // No camera permission is asked for here, as PickImage's dialog does before it
                // starts the camera.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), REQUEST_CAMERA);
            }
        });
        addButton(buttons, setup.galleryButtonText, setup.galleryIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(setup.title)
                .setView(buttons)
                .setNegativeButton(setup.cancelText, null)
                .create();
    }

    private File newPhotoFile() {
        return new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
    }

    private Button addButton(LinearLayout buttons, String text, int icon) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        buttons.addView(button);
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_GALLERY) {
                photo = newPhotoFile();
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(photo);
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            }
            onPickResult.onPickResult(new PickResult(photo.getAbsolutePath()));
        } catch (IOException e) {
            // A failed copy gives a result whose path is null; PickImage's PickResult carries the
            // exception instead, in getError.
            onPickResult.onPickResult(new PickResult(null));
        }
        dismiss();
    }
}
