/*
 * Shows the podcasts stored under "podcasts" in Firebase whose "disponivel" field is the string
 * "true", and lets the user download one episode or open it in PodcastPlayerFragment. A tap on a
 * row's download button starts DownloadFileFromURL, which saves the episode as an mp3 on external
 * storage and shows progress in the activity's dialog. When the download finishes, a SharedPref
 * entry keyed "podcast" + id maps the episode to its file path. Each row bind and each row tap
 * reads that key to decide whether the episode is downloaded. The isDownloading flag allows one
 * download at a time, and the fields it guards carry the episode's id and position from the click
 * to onPostExecute.
 */
package com.lanravel.voxwebmusic.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravel.voxwebmusic.ItemClickSupport;
import com.lanravel.voxwebmusic.MainRadiosActivity;
import com.lanravel.voxwebmusic.MediaService;
import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.SharedPref;
import com.lanravel.voxwebmusic.model.VoxPodcast;
import com.facebook.FacebookSdk;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PodcastFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private FirebaseRecyclerAdapter<VoxPodcast, PodcastFragment.VoxPodcastViewHolder> firebaseRecyclerAdapter;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    private MediaService mPlayer = MediaService.getInstance();

    /** Variaveis para download do/dos arquivos */
    private String filename, podcastIdDownloaded, pathDownloaded;
    /**
     * Set in the download click handler and read in onPostExecute to mark the right row;
     * isDownloading keeps a second click from overwriting them mid-download.
     */
    private int positionDownload;
    /**
     * Dialog id passed to the activity's showDialog and dismissDialog, so the activity decides
     * which progress dialog this shows.
     */
    public static final int progress_bar_type = 0;
    private SharedPref sp;
    /**
     * True from a download click until onPostExecute, on both success and failure; while true,
     * further download clicks only show a toast.
     */
    private boolean isDownloading = false;

    /**
     * The adapter is given this class and builds holders from it, so it stays static with a public
     * constructor taking the row View.
     */
    public static class VoxPodcastViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        TextView data;
        ImageButton download;
        ImageButton play;
        ProgressBar progressBar;

        public VoxPodcastViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.txtNome);
            data = itemView.findViewById(R.id.txtData);
            download = itemView.findViewById(R.id.imageButtonDownload);
            play = itemView.findViewById(R.id.imageButton);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_podcast,container,false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Holds the "podcast" + id keys that record finished downloads; the bind code, the row tap
        // and onPostExecute all read or write it.
        sp = new SharedPref(FacebookSdk.getApplicationContext());

        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.LEFT);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(viewActionBar, params);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        TextView txtTitle = viewActionBar.findViewById(R.id.action_bar_title);
        txtTitle.setText("Podcasts");

        // The mini playback controls are shown only while the shared player has playWhenReady set,
        // whether it is playing a radio or a podcast.
        if(mPlayer.player.getPlayWhenReady()){ //TODO:ALTERAR PARA CHECAR SE ELE ESTÁ TOCANDO A RÁDIO
            getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().setVisibility(View.VISIBLE);
        }else{
            getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().setVisibility(View.GONE);
        }

        mDatabase = FirebaseDatabase.getInstance();
        mReference = mDatabase.getReference().child("podcasts");
        // Matches the string "true", so a child whose "disponivel" is a boolean true is not
        // listed.
        Query query = mReference.orderByChild("disponivel").equalTo("true");


        mRecyclerView = view.findViewById(R.id.recyclerView);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Reverse layout puts the last child in query order at the top of the screen and the first
        // at the bottom.
        llm.setReverseLayout(true);

        mRecyclerView.setLayoutManager(llm);


        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<VoxPodcast, VoxPodcastViewHolder>(VoxPodcast.class, R.layout.podcasts_list_layout, VoxPodcastViewHolder.class, query) {

            @Override
            protected void populateViewHolder(final PodcastFragment.VoxPodcastViewHolder viewHolder, final VoxPodcast model, final int position) {
                viewHolder.nome.setText(model.getNome());
                viewHolder.data.setText(model.getData());

                // The downloaded flag is recomputed from SharedPref on every bind, so it reflects
                // downloads saved in earlier sessions as well as the current one.
                if(sp.sharedPref.contains("podcast"+model.getPodcastId())){
                    model.setDownloaded(true);
                }else{
                    model.setDownloaded(false);
                }

                // A recycled row shows the download button again when its episode isn't downloaded.
                viewHolder.download.setVisibility(model.isDownloaded() ? View.GONE : View.VISIBLE);

                // Only rows whose model is not marked downloading lose the spinner; the click
                // handler is what makes it visible.
                if(!model.isDownloading())
                    viewHolder.progressBar.setVisibility(View.GONE);

                viewHolder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only one download runs at a time; the flag is set before the task starts
                        // and is cleared only in onPostExecute.
                        if(!isDownloading) {
                            isDownloading=true;
                            // The adapter position is captured now so onPostExecute can fetch this
                            // same item and mark it downloaded.
                            positionDownload = position;
                            podcastIdDownloaded = "podcast" + model.getPodcastId();
                            // The episode URL becomes f_url[0] in doInBackground; execute must be
                            // called on the main thread.
                            new DownloadFileFromURL().execute(model.getUrl());
                            viewHolder.download.setVisibility(View.GONE);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), "Um download já está sendo realizado. Aguarde...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        mRecyclerView.setAdapter(firebaseRecyclerAdapter);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), llm.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // A row tap opens the player for that episode, passing its fields plus whether a download
        // key exists, so the player can choose the local file.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        VoxPodcast entry = firebaseRecyclerAdapter.getItem(position);

                        Bundle bundle = new Bundle();
                        bundle.putInt("podcastId", entry.getPodcastId());
                        bundle.putString("url", entry.getUrl());
                        bundle.putString("nome", entry.getNome());
                        bundle.putString("podcastImage", entry.getPodcastImage());
                        bundle.putBoolean("downloaded", sp.sharedPref.contains("podcast" + entry.getPodcastId()));

                        PodcastPlayerFragment podPlayer = new PodcastPlayerFragment();
                        podPlayer.setArguments(bundle);

                        // Added to the back stack under "podcasts", so Back returns to this list
                        // instead of leaving the activity.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack("podcasts")
                                .replace(R.id.conteudo_fragment, podPlayer)
                                .commit();
                    }
                }
        );

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Downloads the URL passed as the first argument to VoxWebMusic/Podcasts on external storage.
     * It reports percent progress through the activity's dialog and returns the file's name, or
     * null when the download failed.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onProgressUpdate later casts the activity to MainRadiosActivity to reach this
            // dialog, so the hosting activity must be that class.
            getActivity().showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only for the content length; the bytes are read through
                // a second connection that url.openStream opens.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                File podcastsDir = new File(Environment
                        .getExternalStorageDirectory().toString()
                        + "/VoxWebMusic/Podcasts/");
                // Creates the whole folder chain when it is missing; the result is ignored, so an
                // existing folder is fine.
                podcastsDir.mkdirs();
                // The name is the current time in whole seconds, e.g. 1234567890 ms gives
                // "1234567" and the file 1234567.mp3.
                Long tsLong = System.currentTimeMillis()/1000;
                filename = tsLong.toString();

                output = new FileOutputStream(Environment
                        .getExternalStorageDirectory().toString()
                        + "/VoxWebMusic/Podcasts/"+filename+".mp3");

                byte data[] = new byte[1024];

                long total = 0;

                // Each pass reads up to 1024 bytes; read returns -1 only at end of stream, which
                // ends the loop.
                while ((count = input.read(data)) != -1) {
                    // total is a long so total*100 cannot overflow an int on large files; e.g.
                    // 1,000,000 of 4,000,000 bytes publishes "25".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The name goes to onPostExecute, where a non-null value means success.
                return filename;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A failed download closes the streams that it opened.
                try {
                    if (output != null) output.close();
                } catch (Exception closeError) {}
                try {
                    if (input != null) input.close();
                } catch (Exception closeError) {}
            }

            // Reached only after an exception; the null return makes onPostExecute take its
            // failure branch.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            ((MainRadiosActivity)getActivity()).getpDialog().setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String savedFilename) {
            // dismiss the dialog after the file was downloaded
            getActivity().dismissDialog(progress_bar_type);
            // A failed download records nothing, and its row offers the download again.
            if (savedFilename == null) {
                Toast.makeText(getActivity(), "Houve um erro ao baixar o podcast. Por gentileza, tente novamente.", Toast.LENGTH_SHORT).show();
                isDownloading = false;
                // Rebinding rows shows the download button again, because no SharedPref key was
                // written for this episode.
                firebaseRecyclerAdapter.notifyDataSetChanged();
                return;
            }
            Log.e("SAVEDFILE",Environment.getExternalStorageDirectory()
                    .toString() + "/VoxWebMusic/Podcasts/"+filename+".mp3");
            // Built from the filename field that doInBackground set, which yields the same path
            // the file was written to.
            pathDownloaded = Environment.getExternalStorageDirectory().toString() + "/VoxWebMusic/Podcasts/"+filename+".mp3";
            Toast.makeText(getActivity(), "O Podcast foi baixado com sucesso", Toast.LENGTH_SHORT).show();
            // Stores the "podcast" + id key with the file path; PodcastPlayerFragment plays the
            // local file whenever this key exists.
            sp.setSession(podcastIdDownloaded, pathDownloaded);
            // Uses the position captured at click time to fetch the item that was downloaded.
            firebaseRecyclerAdapter.getItem(positionDownload).setDownloaded(true);
            firebaseRecyclerAdapter.getItem(positionDownload).setDownloading(true);
            isDownloading = false;
            firebaseRecyclerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

       // Rebinding on resume re-reads the SharedPref keys, so rows show their current downloaded
       // state when the user returns from the player.
       firebaseRecyclerAdapter.notifyDataSetChanged();
    }
}
