/*
 * Binds a list of conversations to RecyclerView rows, each showing the other participant's name
 * and thumbnail, the last message, a date label from the inherited getDate helper and an unread
 * marker. The adapter owns the list, and updateConversations, addConversations and
 * removeConversation replace, append to or trim it. While the RecyclerView is in a window, a
 * java.util.Timer rebinds every row once a period. The attach listener and the RecyclerView attach
 * and detach callbacks start and stop that timer, and a null timer field means it is stopped. A
 * tap opens ConversationActivity, while a long press and a thumbnail tap go to the two callback
 * interfaces.
 */
package com.miritor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.R;
import com.miritor.network.model.Conversation;
import com.miritor.ui.activity.ConversationActivity;
import com.miritor.ui.adapter.base_date_adapter.BaseDateAdapter;
import com.miritor.utility.global;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationsAdapter extends BaseDateAdapter<ConversationsAdapter.ConversationsViewHolder> {

    /**
     * Backing list, created empty in the constructor and changed in place only by the update, add
     * and remove methods.
     */
    private List<Conversation> conversations;
    private OnConversationLongClickListener listener;
    private final OnDogImageClickListener imageClickListener;
    /**
     * Non-null only while a refresh is scheduled; startRefreshTimer and stopRefreshTimer treat
     * null as the stopped state.
     */
    private Timer timer;
    /**
     * Follows the RecyclerView entering and leaving a window, so the refresh runs only while the
     * list is attached, even if the adapter stays set on it.
     */
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            startRefreshTimer();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            stopRefreshTimer();
        }
    };


    public ConversationsAdapter(Context c, OnConversationLongClickListener conversationLongClickListener, OnDogImageClickListener dogImageClickListener) {
        context = c;
        listener = conversationLongClickListener;
        imageClickListener = dogImageClickListener;
        conversations = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Removed again in onDetachedFromRecyclerView, so window events cannot restart the timer
        // once this adapter is detached.
        recyclerView.addOnAttachStateChangeListener(attachListener);
        // A view already in a window gets no attach event, so the timer is started here directly;
        // startRefreshTimer ignores a second start.
        if (recyclerView.isAttachedToWindow())
            startRefreshTimer();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(attachListener);
        stopRefreshTimer();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is cleared to let
     * startRefreshTimer create a new one.
     */
    private void stopRefreshTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startRefreshTimer() {
        // The guard keeps a single Timer when both the window attach event and
        // onAttachedToRecyclerView call in.
        if (timer != null)
            return;
        // Rebind every minute so the relative dates stay current
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer fires on its own background thread, so the refresh is posted to the
                // main looper before touching the adapter. The first run is 60 s after
                // the list is shown, then every 60 s.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }, SECONDS_IN_MINUTE * MILLIS_IN_SECOND, SECONDS_IN_MINUTE * MILLIS_IN_SECOND);
    }

    @NonNull
    @Override
    public ConversationsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row uses one layout; attachToRoot is false so the row gets the parent's layout
        // params but RecyclerView adds it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_conversation,
                viewGroup, false);
        return new ConversationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationsViewHolder holder, int position) {
        // The Conversation captured here is the one the click listeners below act on, so each tap
        // uses the item bound at this time.
        final Conversation c = conversations.get(position);
        // Each of the three text views is given the Muli Light font from assets on every bind.
        holder.getDogName().setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
        holder.getLastMessage().setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
        holder.getDate().setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
        holder.getLastMessage().setText(c.getAttributes().getLastMessage());
        // The text comes from the inherited getDate helper applied to updatedAt; the timer's
        // rebind reruns this line.
        holder.getDate().setText(getDate(c.getAttributes().getUpdatedAt()));
        // The unread marker shows only when isRead() is false.
        holder.getRead().setVisibility(c.getAttributes().isRead() ? View.GONE : View.VISIBLE);

        // A participant id of 0 gets a fixed label and image and no thumbnail click, and the
        // opened conversation has input disabled.
        if (c.getAttributes().getParticipantId() == 0) {
            holder.getDogName().setText(context.getResources().getString(R.string.conversation_unknown_partycipant));
            // Clearing cancels any Glide load still pending on this recycled ImageView, which
            // could otherwise finish later and replace the fixed image.
            Glide.with(context).clear(holder.getDogImage());
            holder.getDogImage().setImageResource(R.drawable.bg_deleted_partycipant);
        } else {
            holder.getDogName().setText(c.getAttributes().getParticipantName());
            // Glide is used only for a non-null, non-empty URL: it decodes at 96×96, shows a 10%
            // size thumbnail first, uses the placeholder while loading and on error, and caches on
            // disk.
            if (c.getAttributes().getParticipantThumbnailUrl() != null &&
                    !c.getAttributes().getParticipantThumbnailUrl().isEmpty())
                Glide.with(context).load(c.getAttributes().getParticipantThumbnailUrl()).override(96, 96)
                        .thumbnail(0.1f).placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.getDogImage());
            else {
                // As in the id 0 case, any pending load is dropped before the placeholder is set.
                Glide.with(context).clear(holder.getDogImage());
                holder.getDogImage().setImageResource(R.drawable.avatar_placeholder);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are the user's own dog id parsed from global.myDogId, the
                // conversation id, the name shown, and whether input is disabled; Long.parseLong
                // throws NumberFormatException on non-numeric text.
                Intent intent = new Intent(holder.itemView.getContext(), ConversationActivity.class);
                intent.putExtra("dog_id", Long.parseLong(global.myDogId));
                intent.putExtra("conversation_id", Long.parseLong(c.getId()));
                intent.putExtra("dog_name", holder.getDogName().getText().toString());
                intent.putExtra("message_input_disabled", c.getAttributes().getParticipantId() == 0);
                holder.itemView.getContext().startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onConversationLongClick(Long.parseLong(c.getId()));
                // Returning true consumes the press so the click listener does not also fire.
                return true;
            }
        });

        // For participant 0 the listener is reset to null, because holders are recycled and may
        // still carry one from an earlier row.
        if (c.getAttributes().getParticipantId() != 0)
            holder.getDogImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClickListener.onDogImageClick(c.getAttributes().getParticipantId());
                }
            });
        else
            holder.getDogImage().setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the numeric conversation id; a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(conversations.get(position).getId());
    }

    @Override
    protected String getYesterdayName() {
        // Gives the base class its yesterday label, with the first letter capitalized by the
        // inherited helper.
        return capitalizeFirstLetter(context.getResources().getString(R.string.yesterday_name));
    }

    /**
     * Copies the elements into the owned list rather than keeping the caller's list, so later
     * changes to that list do not reach the adapter.
     */
    public void updateConversations(List<Conversation> conversations) {
        this.conversations.clear();
        this.conversations.addAll(conversations);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows without checking for duplicates.
     */
    public void addConversations(List<Conversation> conversations) {
        this.conversations.addAll(conversations);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose id equals conversationId and calls notifyItemRemoved on its
     * old index so only that row is animated out; if no id matches, nothing happens.
     */
    public void removeConversation(String conversationId) {
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getId().equals(conversationId)) {
                conversations.remove(conversations.get(i));
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does not search the
     * view tree.
     */
    public static class ConversationsViewHolder extends RecyclerView.ViewHolder {
        private ImageView dogImage;
        private TextView dogName;
        private TextView lastMessage;
        private TextView date;
        private View read;

        public ConversationsViewHolder(View view) {
            super(view);

            dogImage = view.findViewById(R.id.dog_thumbnail);
            dogName = view.findViewById(R.id.dog_name);
            lastMessage = view.findViewById(R.id.last_message);
            date = view.findViewById(R.id.date);
            read = view.findViewById(R.id.read);
        }

        public ImageView getDogImage() {
            return dogImage;
        }

        public void setDogImage(ImageView dogImage) {
            this.dogImage = dogImage;
        }

        public TextView getDogName() {
            return dogName;
        }

        public void setDogName(TextView dogName) {
            this.dogName = dogName;
        }

        public TextView getLastMessage() {
            return lastMessage;
        }

        public void setLastMessage(TextView lastMessage) {
            this.lastMessage = lastMessage;
        }

        public TextView getDate() {
            return date;
        }

        public void setDate(TextView date) {
            this.date = date;
        }

        public View getRead() {
            return read;
        }

        public void setRead(View read) {
            this.read = read;
        }
    }

    /**
     * Receives the conversation id, parsed to long, from a long press on a row.
     */
    public interface OnConversationLongClickListener {
        void onConversationLongClick(long id);
    }

    /**
     * Receives the participant id from a thumbnail tap; it is never called for participant 0.
     */
    public interface OnDogImageClickListener {
        void onDogImageClick(long dogId);
    }
}
