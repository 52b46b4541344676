/*
 * Shows the files of the configured download folder as a two-column grid, newest first. getData
 * lists and sorts the folder, wraps each file in a GalleryCreativeModel and toggles the "No
 * Record" text. setUpRecyclerView builds a fresh adapter from that list, both on creation and on
 * every swipe-to-refresh. The scroll state is saved in onPause into a static Bundle and restored
 * in onResume, so it also carries over to later instances of this fragment.
 */
package com.garvonia.allvideodownloader;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoListCreativeFragment extends Fragment {

    /**
     * Static, so it outlives this instance; it stays null until the first onPause, so the first
     * onResume restores nothing.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    private File[] files;

    private SwipeRefreshLayout recyclerLayout;
    private RecyclerView recyclerView;
    private GalleryCreativeAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    TextView norecord;
    AdView mAdView;

    public VideoListCreativeFragment(){};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shivay_video_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRecyclerView);
        norecord=(TextView)rootView.findViewById(R.id.noimagetxt);
        initComponents();
        setUpRecyclerView();

        return rootView;
    }
    /**
     * Each call replaces the layout manager and the adapter, so a refresh re-reads the folder and
     * starts from a new grid.
     */
    private void setUpRecyclerView(){
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerViewAdapter = new GalleryCreativeAdapter(getActivity() ,getData());
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private ArrayList<GalleryCreativeModel> getData(){
        ArrayList<GalleryCreativeModel> data = new ArrayList<>();
        File folderFile = new File(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("downloadFolder",
                Environment.getExternalStorageDirectory().getAbsolutePath()+ "/All HD Video Downloader"));
        // listFiles returns null if the folder is missing; that counts as an empty folder, so
        // "No Record" is shown.
        files = folderFile.listFiles();
        if (files == null)
            files = new File[0];

        try{
            // Sorted in place before numbering, so index 0 is the most recently modified file.
            Arrays.sort(files, new lastModifiedComparator());
            for(int i=0;i<files.length;i++) {
                File file = files[i];
                GalleryCreativeModel obModel = new GalleryCreativeModel("", Uri.EMPTY, "","");
                // Labels count from 1 in sorted order, so a file's number shifts when newer files
                // appear.
                obModel.setName("Saved Stories: " + (i + 1));
                obModel.setFilename(file.getName());
                obModel.setUri(Uri.fromFile(file));
                obModel.setPath(files[i].getAbsolutePath());
                data.add(obModel);
            }
            if(data.size()==0){

                norecord.setVisibility(View.VISIBLE);
                norecord.setText("No Record!!!");
            }else{
                // recyclerView is made visible only when something was found; in the empty case
                // its visibility stays as the layout set it.
                recyclerView.setVisibility(View.VISIBLE);
                norecord.setVisibility(View.GONE);
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    private void initComponents(){
        recyclerLayout.setOnRefreshListener(new refreshListner());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            // A new Bundle replaces the old one on every pause, so only the latest scroll position
            // is kept.
            mBundleRecyclerViewState = new Bundle();
            if (recyclerView.getLayoutManager() != null) {
                Parcelable listState1 = recyclerView.getLayoutManager().onSaveInstanceState();
                mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState1);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Orders by descending modification time; explicit comparisons are used because a long
     * difference cannot be returned as an int without risk of overflow.
     */
    class lastModifiedComparator implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {

            if (o1.lastModified() > o2.lastModified()) {
                return -1;
            } else if (o1.lastModified() < o2.lastModified()) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    class refreshListner implements SwipeRefreshLayout.OnRefreshListener {


        @Override
        public void onRefresh() {

            // getData runs synchronously inside setUpRecyclerView, so the spinner then stays for a
            // fixed 2000 ms rather than until loading ends.
            recyclerLayout.setRefreshing(true);
            setUpRecyclerView();
            new Handler().postDelayed(new RefreshDoneRunnable(), 2000);
        }
        /**
         * Runs on the looper of the thread that called onRefresh, since the Handler is created
         * there.
         */
        class RefreshDoneRunnable implements Runnable{

            @Override
            public void run() {
                recyclerLayout.setRefreshing(false);
                // The user may have left the screen meanwhile; then there is nothing to tell.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Refreshed!", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
