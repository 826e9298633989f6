/*
 * Shows the stored pet profiles as swap tiles, plus one entry flagged as a plus icon. Binding
 * highlights the tile at indexPos as the current profile. A tap on a profile stores it as the
 * selected one through ArrayHelper and opens PetlogCurrentUser, and a tap on the plus tile opens
 * PetlogLogin. A long press on a profile that is not current asks to delete it, then removes its
 * preference entries and stored response and shifts indexPos. The code uses adapter positions as
 * indexes into ArrayHelper's stored array, so the two must stay in the same order.
 */
package com.miritor.petlog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.calvavex.R;
import com.miritor.utility.MavAlertDialog;

import java.util.ArrayList;

public class SwapDogAdapter extends RecyclerView.Adapter<SwapDogAdapter.RecyclerViewHolder> {
    private Context context;
    private ArrayList<PetlogLoginModel> petlogLoginModelList;
    private LayoutInflater layoutInflater;

    private View.OnLongClickListener onLongClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Position of the current profile in the list; it is shifted down when an earlier row is
     * deleted.
     */
    private int indexPos;
    private FragmentManager fm;
    private android.app.FragmentManager appFragmentManager;
    private boolean isYellowBtnClicked = false;

    /**
     * Starts with an empty list; indexPos defaults to 0 and no fragment managers are set.
     */
    public SwapDogAdapter(Context context) {
        this.context = context;
        this.petlogLoginModelList = new ArrayList<PetlogLoginModel>();
        layoutInflater = LayoutInflater.from(context);
    }

    public SwapDogAdapter(Context context, ArrayList<PetlogLoginModel> petlogLoginModelList, int indexPos, FragmentManager fm, android.app.FragmentManager appFragmentManager, boolean isYellowBtnClicked) {
        this.context = context;
        this.petlogLoginModelList = petlogLoginModelList;
        this.indexPos = indexPos;
        this.fm = fm;
        this.appFragmentManager = appFragmentManager;
        this.isYellowBtnClicked = isYellowBtnClicked;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.swap_row_layout, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The plus tile gets a white frame, no margins, an image background and no text.
        if (petlogLoginModelList.get(position).isPlusIcon()) {
            holder.frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.tvDogName.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.tvDogName.setLayoutParams(layoutParams);

            holder.tvDogName.setBackgroundResource(R.drawable.bt_suggestaplace);
            holder.tvDogName.setText("");
        } else {


            // The current profile gets the yellow frame; every other profile row gets the plain
            // swap colours.
            if (indexPos == position) {
                holder.frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellowBtn));
                holder.tvDogName.setBackgroundColor(ContextCompat.getColor(context, R.color.swap_select));
            } else {
                holder.frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.swap_select));
                holder.tvDogName.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }


            holder.tvDogName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvDogName.setText(petlogLoginModelList.get(position).getAnimal_details().getAnimal_name());
        }
        // The holder is stored as the tag, so each listener reads the row's position with
        // getAdapterPosition when it fires instead of using the bound position. This keeps it
        // correct after rows are removed.
        initOnLongClickListener();
        holder.tvDogName.setOnLongClickListener(onLongClickListener);
        holder.tvDogName.setTag(holder);

        initOnClickListener();
        holder.tvDogName.setOnClickListener(onClickListener);
        holder.tvDogName.setTag(holder);


    }

    /**
     * The plus row opens the Petlog log-in; any other row becomes the current pet and opens its home.
     */
    private void initOnClickListener() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = ((RecyclerViewHolder) view.getTag()).getAdapterPosition();
                if (petlogLoginModelList.get(position).isPlusIcon()) {
                    context.startActivity(new Intent(context, PetlogLogin.class));
                } else {
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    // Rewrites the stored array unchanged, with this position recorded as the
                    // selected index.
                    arrayHelper.saveArray(arrayHelper.getArray(), position);
                    // isYellowClicked is true only when the current profile is tapped again and
                    // the adapter was built with the yellow flag.
                    context.startActivity(new Intent(context, PetlogCurrentUser.class).putExtra("isYellowClicked", position == indexPos && isYellowBtnClicked));
                }
            }
        };
    }

    private void initOnLongClickListener() {
        onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) view.getTag();
                final int position = recyclerViewHolder.getAdapterPosition();

                if (!petlogLoginModelList.get(position).isPlusIcon()) {
                    // The current profile is not deleted: it only gets a message dialog, and its
                    // confirm action does nothing.
                    if (indexPos == position) {
                        new MavAlertDialog(true, "", context.getResources().getString(R.string.delete_current_user_msg), new Runnable() {
                            @Override
                            public void run() {

                            }
                        }).show(fm, "SwapUser");
                    } else {
                        new MavAlertDialog(context.getResources().getString(R.string.delete_user_msg), new Runnable() {
                            @Override
                            public void run() {
                                // Removes the four per-animal preference entries for this profile;
                                // commit writes them synchronously.
                                SharedPreferences.Editor Ed = context.getSharedPreferences("Petlog_Credentials", Context.MODE_PRIVATE).edit();
                                Ed.remove("PetlogId_" + petlogLoginModelList.get(position).getAnimal_details().getAnimal_id());
                                Ed.remove("Microchip_" + petlogLoginModelList.get(position).getAnimal_details().getAnimal_id());
                                Ed.remove("ContactName_" + petlogLoginModelList.get(position).getAnimal_details().getAnimal_id());
                                Ed.remove("ContactNumber_" + petlogLoginModelList.get(position).getAnimal_details().getAnimal_id());
                                Ed.commit();

                                // Keeps indexPos on the same profile. With indexPos 3, deleting
                                // position 1 makes it 2, while deleting position 4 leaves it at 3.
                                if (indexPos > position) {
                                    indexPos = indexPos - 1;
                                }

                                ArrayList<String> savedResponse = new ArrayList<String>();
                                ArrayHelper arrayHelper = new ArrayHelper(context);
                                savedResponse = arrayHelper.getArray();

                                Log.e("SavedResonseSizeBefore", "size : " + savedResponse.size());
                                // remove(int) drops the entry at that index, matching the row
                                // being deleted.
                                savedResponse.remove(position);
                                Log.e("SavedResonseSizeAfter", "size : " + savedResponse.size());
                                // Saves the shortened array together with the adjusted selected
                                // index.
                                new ArrayHelper(context).saveArray(savedResponse, indexPos);
                                petlogLoginModelList.remove(position);
                                notifyItemRemoved(position);
                                // Rebinds the rows from the removed position onward, so their
                                // highlight and stored positions follow the shift.
                                notifyItemRangeChanged(position, petlogLoginModelList.size());
                            }
                        }).show(fm, "SwapUser");
                    }
                }
                // Returning true consumes the long press, so no click is also delivered for it.
                return true;
            }
        };
    }

    @Override
    public int getItemCount() {
        return petlogLoginModelList.size();
    }


    /**
     * Holds the tile's frame and name views; both listeners read the holder back from the name
     * view's tag.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frameLayout;
        TextView tvDogName;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_layout);
            tvDogName = (TextView) itemView.findViewById(R.id.tv_dog_name);
        }
    }
}
