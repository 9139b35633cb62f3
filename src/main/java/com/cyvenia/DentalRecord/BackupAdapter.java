/*
 * Binds a list of BackupItem rows to a RecyclerView and sends clicks on a row's delete and restore
 * buttons to a listener. bindItem stores each item's name as the tag of both buttons, and the
 * holder reads that tag back when a button is clicked, so the callbacks get the backup's name and
 * not the row's view. Row clicks go to a separate click listener and pass the item's id. Both
 * listeners are static, so the last one set is shared by every adapter and holder in the process.
 */
package com.cyvenia.DentalRecord;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvenia.DentalRecord.model.BackupItem;

import java.util.List;

/**
 * RecyclerView adapter class, we use it for binding the list of available backups
 */
public class BackupAdapter extends RecyclerView.Adapter {
    //region Attributes
    private static final String TAG = "BackupAdapter";
    /**
     * Static, so it is set through any instance and read by every BackupViewHolder, which is a
     * static nested class and has no adapter reference of its own.
     */
    private static OnBackupClickListener itemClickListener;
    /**
     * Only the two-argument constructor sets this; when it is null, dispatchAction ignores button
     * clicks.
     */
    private static OnBackupActionListener listener;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_RESTORE = 2;
    private List<BackupItem> backups;

    public interface OnBackupClickListener {
        void onItemClicked(int position, View v);
    }

    public interface OnBackupActionListener {
        void onDelete(int position, String name);
        void onRestore(int position, String name);
    }
    //endregion

    //region Constructors
    public BackupAdapter(List<BackupItem> items) {
        super();
        setBackups(items);
    }

    /**
     * Assigns the static listener, replacing any listener set by an earlier adapter instance.
     */
    public BackupAdapter(List<BackupItem> items, OnBackupActionListener listener) {
        super();
        this.listener = listener;
        setBackups(items);
    }
    //endregion

    //region Data counters and getters
    @Override
    public int getItemCount() {
        // Counts the list passed to setBackups, so that list must be set and not null before the
        // RecyclerView asks for the count.
        return backups.size();
    }
    //endregion

    //region Adapter & View holder
    public BackupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_row, parent, false);
        BackupViewHolder viewHolder = new BackupViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        BackupViewHolder holder = (BackupViewHolder) h;
        bindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class BackupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Copied from the bound item in bindItem and passed as the first argument of onItemClicked
         * when the row is clicked.
         */
        public int backupId = 0;

        TextView idView;
        TextView nameView;
        ImageButton deleteButton;
        ImageButton restoreButton;

        public BackupViewHolder(View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.backup_id);
            nameView = (TextView) itemView.findViewById(R.id.backup_name);

            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the backup name set in bindItem, so the button must be bound
                    // before it can be clicked.
                    dispatchAction(ACTION_DELETE, view.getTag().toString());
                }
            });

            restoreButton = (ImageButton) itemView.findViewById(R.id.btn_restore);
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchAction(ACTION_RESTORE, view.getTag().toString());
                }
            });

            itemView.setOnClickListener(this);
        }

        /**
         * The first argument of onDelete and onRestore is the action constant given here (1 or 2),
         * not the adapter position.
         */
        public void dispatchAction(int actionIndex, String backupName) {
            if (listener != null) {
                switch (actionIndex) {
                    case BackupAdapter.ACTION_DELETE:
                        listener.onDelete(actionIndex, backupName);
                        break;
                    case BackupAdapter.ACTION_RESTORE:
                        listener.onRestore(actionIndex, backupName);
                    default:
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Passes the bound backup's id, not the adapter position, so the receiver must
                // look the item up by id.
                itemClickListener.onItemClicked(backupId, v);
            }
        }
    }

    public void setItemClickListener(OnBackupClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Sets the two button tags and backupId on each bind, because holders are reused and the
     * values from the previous item would otherwise remain.
     */
    public void bindItem(BackupViewHolder holder, int position) {
        BackupItem pItem = backups.get(position);
        holder.idView.setText(String.valueOf(pItem.id));
        holder.nameView.setText(pItem.name);

        holder.deleteButton.setTag(pItem.name);
        holder.restoreButton.setTag(pItem.name);
        holder.backupId = pItem.id;
    }
    //endregion

    public void setBackups(List<BackupItem> items) {
        this.backups = items;
    }
}
