/*
 * Binds a list of NormalFile entries to AdapterView rows, showing each file's type icon, name and
 * size. Rows reuse inflated views through a FileViewHolder stored in the view tag. The adapter
 * keeps the caller's list reference, so updateFiles and the per-row remove button both change what
 * getCount and getView see, then call notifyDataSetChanged to redraw. Tapping a row opens
 * FileDetailActivity for that file and passes along the noteId given at construction.
 */
package com.jalvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.activity.FileDetailActivity;
import com.jalvitro.bean.NormalFile;
import com.jalvitro.utils.ShareNotifier;

import constants.FileIconMapper;

import java.io.Serializable;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    private final Context context;
    private final int noteId;
    /**
     * Held by reference, not copied, so a removal made from a row also changes the list the caller
     * passed in; null is allowed and shows as zero rows.
     */
    private ArrayList<NormalFile> files;

    public FileListAdapter(Context context, ArrayList<NormalFile> files, int noteId) {
        this.context = context;
        this.files = files;
        this.noteId = noteId;
    }

    /**
     * Swaps in the new list, redraws, and shows a long toast on every call, even when the same
     * list object is passed again.
     */
    public void updateFiles(ArrayList<NormalFile> files) {
        this.files = files;
        notifyDataSetChanged();
        ShareNotifier.getInstance().showLongToast(context, "更新资源");
    }

    @Override
    public int getCount() {
        if (files == null) {
            return 0;
        }
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        if (files == null) {
            return null;
        }
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // A row is inflated only when no recycled view is given; otherwise the holder saved in the
        // tag supplies the child views without another findViewById.
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = View.inflate(context, R.layout.item_send_file, null);
            holder.icon = convertView.findViewById(R.id.file_img);
            holder.title = convertView.findViewById(R.id.file_title);
            holder.size = convertView.findViewById(R.id.file_size);
            holder.removeButton = convertView.findViewById(R.id.remove_file);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        // Every field is set on each bind because a recycled view still shows the previous row's
        // values; a null name gives an empty title and a null size gives a placeholder text.
        holder.icon.setImageResource(FileIconMapper.getIconRes(this.files.get(position).fileType));
        if (this.files.get(position).fileName != null) {
            holder.title.setText(this.files.get(position).fileName);
        } else {
            holder.title.setText("");
        }
        if (this.files.get(position).fileSize != null) {

            holder.size.setText((this.files.get(position)).fileSize);
        } else {
            holder.size.setText("(未知)");
        }
        // A new listener is installed on each bind, so the captured position matches the row this
        // view now shows; notifyDataSetChanged after the removal rebinds the rows and captures
        // their new positions.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareNotifier.getInstance().showLongToast(context, "删除文件:" + files.get(position).fileName);
                files.remove(position);
                notifyDataSetChanged();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, FileDetailActivity.class);
                // The cast selects the Serializable overload of putExtra, so the whole file object
                // travels in the intent.
                i.putExtra("file", (Serializable) files.get(position));
                // The detail screen gets noteId as a String, an empty commentId, messageType 1 and
                // showSecondButton false.
                i.putExtra("noteId", noteId + "");
                i.putExtra("commentId", "");
                i.putExtra("messageType", 1);
                i.putExtra("showSecondButton", false);
                context.startActivity(i);
            }
        });

        return convertView;
    }


    public static class FileViewHolder {
        ImageView removeButton;
        TextView title;
        ImageView icon;
        TextView size;
    }

}
