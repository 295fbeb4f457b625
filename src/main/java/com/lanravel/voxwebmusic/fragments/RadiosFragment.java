/*
 * Lists the radios under "radios" in Firebase whose "disponivel" field is the string "true", each
 * row showing the name over a card image loaded with Picasso. A page-level progress bar stays up
 * until the adapter binds its first row. Tapping a row opens RadiosPlayerFragment with the radio's
 * id, url and name in its arguments, replacing the content area and adding the change to the back
 * stack. The mini playback controls are shown only while the shared MediaService player has
 * playWhenReady set.
 */
package com.lanravel.voxwebmusic.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravel.voxwebmusic.ItemClickSupport;
import com.lanravel.voxwebmusic.MediaService;
import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.VoxRadio;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

public class RadiosFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private FirebaseRecyclerAdapter<VoxRadio, VoxRadioViewHolder> firebaseRecyclerAdapter;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    /**
     * Shared player singleton, read here only to decide whether the mini playback controls are
     * visible.
     */
    private MediaService mPlayer = MediaService.getInstance();
    /**
     * Page-level loading indicator, hidden the first time any row is bound.
     */
    private ProgressBar progressBar;

    public static class VoxRadioViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        ImageView background;

        public VoxRadioViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.txtNome);
            background = itemView.findViewById(R.id.imageViewBg);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_radios,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The custom action bar title is centered here, while the podcast list aligns it left.
        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(viewActionBar, params);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        TextView txtTitle = viewActionBar.findViewById(R.id.action_bar_title);
        txtTitle.setText("VOX");

        if(mPlayer.player.getPlayWhenReady()){ //TODO:ALTERAR PARA CHECAR SE ELE ESTÁ TOCANDO A RÁDIO
            getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().setVisibility(View.VISIBLE);
        }else{
            getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().setVisibility(View.GONE);
        }

        progressBar = view.findViewById(R.id.progressBar);

        mDatabase = FirebaseDatabase.getInstance();
        mReference = mDatabase.getReference().child("radios");
        // Matches the string "true", so a boolean "disponivel" value would not match.
        Query query = mReference.orderByChild("disponivel").equalTo("true");

        mRecyclerView = view.findViewById(R.id.recyclerView);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(llm);

        // The adapter listens to the query and binds each radio into a row built from
        // radios_list_layout.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<VoxRadio, VoxRadioViewHolder>(VoxRadio.class, R.layout.radios_list_layout, VoxRadioViewHolder.class, query) {

            @Override
            protected void populateViewHolder(VoxRadioViewHolder viewHolder, VoxRadio model, int position) {
                viewHolder.nome.setText(model.getNome());

                // A recycled row may still have a pending load for an earlier radio; cancelling it
                // stops that image from landing on this row later.
                Picasso.with(getContext())
                        .cancelRequest(viewHolder.background);

                // A load is started only for a non-empty card image URL.
                if(!model.getCardImage().isEmpty()) {
                    Picasso.with(getContext())
                            .load(model.getCardImage())
                            .into(viewHolder.background);
                }
            }

            @Override
            public void onBindViewHolder(VoxRadioViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                // The spinner goes away on the first bind, so it stays visible while the query
                // returns no radios.
                progressBar.setVisibility(View.GONE);
            }
        };


        mRecyclerView.setAdapter(firebaseRecyclerAdapter);


        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The item is looked up by adapter position at tap time, so it matches the
                        // row currently shown there.
                        VoxRadio entry = firebaseRecyclerAdapter.getItem(position);

                        Bundle bundle = new Bundle();
                        // The bundle keys "radioId", "url" and "nome" are what the radio player
                        // fragment receives as its arguments.
                        bundle.putInt("radioId", entry.getRadioId());
                        bundle.putString("url", entry.getUrl());
                        bundle.putString("nome", entry.getNome());

                        RadiosPlayerFragment radioPlayer = new RadiosPlayerFragment();
                        radioPlayer.setArguments(bundle);

                        // Added to the back stack under "radios", so Back returns to this list.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack("radios")
                                .replace(R.id.conteudo_fragment, radioPlayer)
                                .commit();
                    }
                }
        );
    }
}
