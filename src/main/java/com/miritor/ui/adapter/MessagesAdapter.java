/*
 * Binds a conversation's messages to RecyclerView rows, choosing a sent or received layout by
 * comparing each sender id with global.myDogId. In selection mode the user marks messages: a long
 * press selects that message and turns the mode on, and taps then toggle marks. getSelectedIds,
 * getSelectedMessagesCount and cancelSelectMode read or reset the marks stored on the Message
 * objects. A java.util.Timer started in the constructor rebinds all rows each period until
 * stopRefresh is called, and each rebind goes through updateDataSet, which posts to the main
 * thread.
 */
package com.miritor.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.R;
import com.miritor.network.model.Message;
import com.miritor.ui.adapter.base_date_adapter.BaseDateAdapter;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesAdapter extends BaseDateAdapter<MessagesAdapter.MessageViewHolder> {
    /**
     * View type returned by getItemViewType and read by onCreateViewHolder to pick the layout.
     */
    public static final int MY_MESSAGE_TYPE = 0;
    public static final int NOT_MY_MESSAGE_TYPE = 1;

    private List<Message> messages;
    private final OnLongClickListener listener;
    private final OnSelectListener selectListener;
    /**
     * When true, every row shows its checkbox and taps toggle selection; it changes only through
     * setSelectMode.
     */
    private boolean isSelectMode;
    private final OnTouchListener touchListener;
    /**
     * Created with the adapter and scheduled in the constructor; a cancelled Timer cannot be
     * scheduled again, so refresh does not resume after stopRefresh.
     */
    private final Timer timer = new Timer();

    public MessagesAdapter(Context c, OnLongClickListener longClickListener, OnSelectListener selectListener, OnTouchListener touchListener) {
        messages = new ArrayList<>();
        listener = longClickListener;
        this.selectListener = selectListener;
        this.touchListener = touchListener;
        context = c;

        // Rebind every minute so the relative dates stay current
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it goes through updateDataSet instead of
                // notifying directly.
                updateDataSet();
            }
        }, SECONDS_IN_MINUTE * MILLIS_IN_SECOND, SECONDS_IN_MINUTE * MILLIS_IN_SECOND);
    }

    /**
     * Stops the minute refresh; the screen calls it when it is destroyed.
     */
    public void stopRefresh() {
        timer.cancel();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType: MY_MESSAGE_TYPE (0) inflates item_my_message, and
        // any other value inflates item_not_my_message.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType == MY_MESSAGE_TYPE ?
                R.layout.item_my_message : R.layout.item_not_my_message, viewGroup, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // The index comes from holder.getAdapterPosition() rather than the position argument.
        final Message message = messages.get(holder.getAdapterPosition());
        holder.getMessage().setText(message.getAttributes().getBody().trim());
        holder.getDate().setText(getDate(message.getAttributes().getUpdatedAt()));
        holder.getSelected().setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);

        holder.getSelected().setChecked(message.isSelected());
        // Disabled so the box only reflects message.isSelected(); the row's click listener does
        // the toggling.
        holder.getSelected().setEnabled(false);
        holder.itemView.setOnTouchListener((view, motionEvent) -> {
            touchListener.onTouchListener();
            // Returning false lets the touch also reach the click and long-click listeners.
            return false;
        });
        holder.itemView.setOnClickListener(view -> {
            // Outside select mode a tap does nothing; inside it, the tap flips the mark and
            // rebinds all rows so the checkbox updates.
            if (isSelectMode()) {
                message.setSelected(!message.isSelected());
                updateDataSet();
                selectListener.onSelectMessage();
            }
        });

        holder.itemView.setOnLongClickListener(view -> {
            // Marks this message, switches the mode on (which posts a rebind showing every
            // checkbox), then tells the select listener before the long-click listener; returning
            // true stops the click from firing.
            message.setSelected(true);
            setSelectMode(true);
            selectListener.onSelectMessage();
            listener.onLongClick();
            return true;
        });
    }

    private void updateDataSet() {
        // Posting to the main looper lets both the Timer thread and UI code call this;
        // notifyDataSetChanged then runs on the main thread after the current task.
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    @Override
    public int getItemViewType(int position) {
        // With global.myDogId "42", sender id 42 gives MY_MESSAGE_TYPE and any other id gives
        // NOT_MY_MESSAGE_TYPE; the string is parsed on each call.
        return messages.get(position).getAttributes().getSenderId() == Long.parseLong(global.myDogId) ? MY_MESSAGE_TYPE :
                NOT_MY_MESSAGE_TYPE;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return Long.parseLong(messages.get(position).getId());
    }

    @Override
    protected String getYesterdayName() {
        // Returns the yesterday label as the resource holds it, without capitalizing.
        return context.getResources().getString(R.string.yesterday_name);
    }

    /**
     * Copies the given messages into the owned list in place of the old ones; selection marks
     * travel with the Message objects.
     */
    public void updateMessages(List<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void addMessages(List<Message> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Joins the selected ids in list order with commas: selected ids 5 and 9 give "5,9", and no
     * selection gives an empty string.
     */
    public String getSelectedIds() {
        String result = "";
        for (Message message : messages) {
            if (message.isSelected()) {
                if (!result.isEmpty())
                    result += ",";
                result += message.getId();
            }
        }
        return result;
    }

    public long getSelectedMessagesCount() {
        long count = 0;
        for (Message message : messages) {
            if (message.isSelected())
                count++;
        }
        return count;
    }

    /**
     * Clears every mark before leaving the mode; setSelectMode then posts the rebind that hides
     * the checkboxes.
     */
    public void cancelSelectMode() {
        for (Message message : messages)
            message.setSelected(false);
        setSelectMode(false);
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Each change posts a full rebind so every row shows or hides its checkbox.
     */
    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        updateDataSet();
    }

    /**
     * Looks up the message, date and checkbox once per inflated row; both message layouts must
     * contain these ids.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView message;
        private TextView date;
        private CheckBox selected;

        public MessageViewHolder(View view) {
            super(view);

            message = view.findViewById(R.id.message);
            date = view.findViewById(R.id.date);
            selected = view.findViewById(R.id.selection);
        }

        public TextView getMessage() {
            return message;
        }

        public void setMessage(TextView message) {
            this.message = message;
        }

        public TextView getDate() {
            return date;
        }

        public void setDate(TextView date) {
            this.date = date;
        }

        public CheckBox getSelected() {
            return selected;
        }

        public void setSelected(CheckBox selected) {
            this.selected = selected;
        }
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnSelectListener {
        void onSelectMessage();
    }

    public interface OnTouchListener {
        void onTouchListener();
    }
}
