/*
 * RecyclerView adapter that shows saved images and videos from a list of GalleryCreativeModel, one
 * card per entry. onBindViewHolder loads each thumbnail with Glide and wires three actions:
 * tapping the image opens it in a viewer app through a FileProvider URI, the share icon sends it
 * through a chooser, and the delete icon asks for confirmation before removing the file. A
 * confirmed delete edits the shared filesList in place, notifies the adapter and asks the media
 * scanner to recheck the path. Everywhere here the media type is decided by the URI string ending
 * in .mp4 or .jpg.
 */
package com.garvonia.allvideodownloader;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.geniusforapp.fancydialog.FancyAlertDialog;

import java.io.File;
import java.util.ArrayList;

public class GalleryCreativeAdapter extends RecyclerView.Adapter<GalleryCreativeAdapter.ViewHolder> {

    /**
     * Holds one row's views: savedImage gets the Glide thumbnail, playIcon marks videos, and
     * shareID and deleteID carry the action listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView savedImage,playIcon;
        ImageView deleteID,shareID;

        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            savedImage = (ImageView) itemView.findViewById(R.id.mainImageView);
            playIcon = (ImageView) itemView.findViewById(R.id.playButtonImage);

            shareID = (ImageView) itemView.findViewById(R.id.shareID);
            deleteID = (ImageView) itemView.findViewById(R.id.deleteID);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.LinearHide);

        }
    }
    private Context context;
    /**
     * Same list object the caller passed in, not a copy; deletes remove entries from it, so the
     * caller's list shrinks too.
     */
    private ArrayList<GalleryCreativeModel> filesList = null;

    public GalleryCreativeAdapter(Context context, ArrayList<GalleryCreativeModel> filesList) {

        super();
        this.context = context;
        this.filesList = filesList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Each row inflates shivay_card_row and looks up its child views once, in ViewHolder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shivay_card_row, null, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        final GalleryCreativeModel files = filesList.get(i);
        // Built from the path part of the model's URI; the tap and share handlers use it, while
        // delete reads the model's getPath instead.
        final File file = new File(Uri.parse(files.getUri().toString()).getPath());
        // Type is judged by the URI string's ending, case-sensitive: ".mp4" shows the play icon;
        // anything else, even ".MP4", hides it with INVISIBLE, so the row keeps its layout space.
        if (files.getUri().toString().endsWith(".mp4"))
        {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        }
        else
            {
            viewHolder.playIcon.setVisibility(View.INVISIBLE);
        }

        Glide
                .with(context)
                .load(files.getUri())
                .into(viewHolder.savedImage);

        viewHolder.savedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only .mp4 and .jpg endings open; any other ending makes the tap do nothing. The
                // authority is the package name plus ".provider", which has to match the app's
                // declared FileProvider, and the read grant lets the viewer app open the content
                // URI.
                if (files.getUri().toString().endsWith(".mp4"))
                {
                    Uri videoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareVideoIntent = new Intent();
                    shareVideoIntent.setAction(Intent.ACTION_VIEW);
                    shareVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareVideoIntent.setDataAndType(videoURI, "video/*");
                    try {
                        context.startActivity(shareVideoIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_LONG).show();
                    }
                }
                else if (files.getUri().toString().endsWith(".jpg"))
                {
                    Uri videoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareVideoIntent = new Intent();
                    shareVideoIntent.setAction(Intent.ACTION_VIEW);
                    shareVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareVideoIntent.setDataAndType(videoURI, "image/*");
                    try {
                        context.startActivity(shareVideoIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        viewHolder.deleteID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position i is captured at bind time. After a delete, notifyDataSetChanged
                // rebinds every row, so listeners of rows that shifted up get their new positions.
                final String fileDeletePath = filesList.get(i).getPath();
                final File fileToDelete = new File(fileDeletePath);

                new FancyAlertDialog.Builder(context)
                        .setTextTitle("DELETE?")
                        .setBody("Are you sure you want to delete this file?")
                        .setNegativeColor(R.color.colorNegative)
                        .setNegativeButtonText("Cancel")
                        .setOnNegativeClicked(new CancelClickListener())
                        .setPositiveButtonText("Delete")
                        .setPositiveColor(R.color.colorPositive)
                        .setOnPositiveClicked(new FancyAlertDialog.OnPositiveClicked()
                        {
                            @Override
                            public void OnClick(View view, Dialog dialog)
                            {
                                try {
                                    // The row is removed only when delete() succeeded. If the
                                    // file is already gone or stays, the list is left as is and
                                    // the dialog just closes.
                                    if (fileToDelete.exists()){

                                        boolean deleted = fileToDelete.delete();

                                        if (deleted) {
                                            // The entry is removed before notifying, so
                                            // getItemCount already reports the smaller size when
                                            // RecyclerView reacts.
                                            filesList.remove(i);
                                            notifyItemRemoved(i);
                                            notifyItemRangeChanged(i, filesList.size());
                                            notifyDataSetChanged();
                                            Toast.makeText(context, "File was Deleted", Toast.LENGTH_SHORT).show();
                                            // The same path is passed twice, once per MIME type,
                                            // so the scanner is asked about it as both image and
                                            // video; the listener only logs each finished scan.
                                            String[] paths = { fileDeletePath, fileDeletePath };
                                            String[] mimeTypes = {
                                                    "image/jpg",
                                                    "video/mp4"
                                            };

                                            class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
                                                @Override
                                                public void onMediaScannerConnected() {

                                                }

                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    // here the code will be executed when the scan completes.
                                                    Log.d("Video path: ", path);
                                                }
                                            }
                                            MediaScannerConnection
                                                    .scanFile(context, paths, mimeTypes,
                                                            new MediaScanListener());

                                        }
                                    }
                                    // Reached whether or not the file was deleted; an exception
                                    // thrown above skips it and leaves the dialog open.
                                    dialog.dismiss();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }



                            }
                        }).build().show();


            }
        });
        viewHolder.shareID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Uri uri = Uri.fromFile(file);

                if (files.getUri().toString().endsWith(".jpg"))
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        context.startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (files.getUri().toString().endsWith(".mp4"))
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        context.startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the shared list live, so the count stays in step after each delete's remove.
        return filesList.size();
    }

    /**
     * Negative button: closes the dialog and leaves the file and the list unchanged.
     */
    class CancelClickListener implements FancyAlertDialog.OnNegativeClicked {

        CancelClickListener() {
        }

        public void OnClick(View mView, Dialog dialog) {
            dialog.dismiss();
        }
    }
}
