package com.fenvinia.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvinia.R;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The track drawer of the player screen: each track of the playing media with its kind and
 * language, the playing ones checked. Choosing a track plays it, or stops it when it plays.
 */
public class TrackInfoFragment extends Fragment {

    /**
     * The player screen that holds the drawer.
     */
    public interface TrackHost {
        ITrackInfo[] getTrackInfo();

        void selectTrack(int index);

        void deselectTrack(int index);

        /** The index of the track of this kind that plays, or -1. */
        int getSelectedTrack(int trackType);
    }

    private ListView listView;
    private ITrackInfo[] tracks;

    public static TrackInfoFragment newInstance() {
        return new TrackInfoFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            TrackHost host = (TrackHost) requireActivity();
            if (host.getSelectedTrack(tracks[position].getTrackType()) == position) {
                host.deselectTrack(position);
            } else {
                host.selectTrack(position);
            }
            showTracks();
        });
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTracks();
    }

    /**
     * No media, no tracks: the list is empty.
     */
    private void showTracks() {
        TrackHost host = (TrackHost) requireActivity();
        tracks = host.getTrackInfo();
        if (tracks == null) {
            tracks = new ITrackInfo[0];
        }
        String[] kinds = getResources().getStringArray(R.array.player_track_types);
        String[] names = new String[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            names[i] = "#" + i + " " + kinds[tracks[i].getTrackType()] + " " + tracks[i].getLanguage();
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < tracks.length; i++) {
            listView.setItemChecked(i, host.getSelectedTrack(tracks[i].getTrackType()) == i);
        }
    }
}
